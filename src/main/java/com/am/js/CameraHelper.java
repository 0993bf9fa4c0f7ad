package com.am.js;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(8)
public class CameraHelper extends ImageProcessor{
	public static final String CAMERA_CAPTURED_IMAGE = "cameraCapturedImageEvent";
	public static final int CAMERA_CAPTURED_IMAGE_REQ_CODE = 2;
	private static CameraHelper cameraHelper = null;
	private String lastFilePath=null;

	public static CameraHelper getInstance(Activity activity,WebView webView){
		if (cameraHelper==null || cameraHelper.activity!=activity){
			cameraHelper = new CameraHelper(activity,webView);
		}
		return cameraHelper;
	}
	private CameraHelper(Activity activity,WebView webView) {
		super(activity, webView,CAMERA_CAPTURED_IMAGE);
	}
	@Override
	void startImageGetting() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File lastFile = getOutputMediaFile();
		if (lastFile == null) {
			return;
		}
		this.lastFilePath = lastFile.getPath();
		Uri fileUri = Uri.fromFile(lastFile); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
		Log.i("startImageGetting fileUri",fileUri.toString());
		activity.startActivityForResult(intent,CAMERA_CAPTURED_IMAGE_REQ_CODE);
	}
	public File getOutputMediaFile(){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		String applicationName = this.getAppName();
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), applicationName);
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		mediaFile = new File(mediaStorageDir.getPath() + File.separator +
				"IMG_"+ timeStamp + ".jpg");

		return mediaFile;
	}
	public File getOutputMediaFile(String fileName){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		String applicationName = this.getAppName();
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), applicationName);
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been uninstalled.

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		
		File mediaFile;
		mediaFile = new File(mediaStorageDir.getPath() + File.separator +
				"IMG_"+ fileName + ".jpg");

		return mediaFile;
	}
	public String getLastFilePath() {
		return lastFilePath;
	}
	private String getAppName(){
		final PackageManager pm = activity.getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo( activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {}
		return (String)(ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
	}


}
