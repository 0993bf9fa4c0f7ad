/*
 * Bridges a page shown in a WebView to device features: sound and media playback, sensors,
 * location, gestures, pedometer, SQLite databases, files, alarms, notifications, telephony and
 * screen options. Listeners and helpers are created on first use and given the WebView to report
 * back to the page. pauseWork and resumeWork are meant to be called as a pair: pause unregisters
 * sensors and location and suspends gesture and call-motion helpers while keeping the records of
 * what the page asked for, and resume replays those records. Media players are addressed by an
 * integer id that is their index in two parallel lists.
 */
package com.am.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaExecutor {

	

	static final String BROADCAST_ALARM_ACTION="broad_cast_alarm";
	public static final String BUFFER_EVENT_VAR="bufferEventVar";
	
	/**
	 * Prefix put in front of asset names by newSound and createMedia, so "a.mp3" opens the asset
	 * "res/a.mp3".
	 */
	private final String ROOT_DIR="res/";
	private Activity activity;
	/**
	 * Pool of short sounds on the music stream; at most MAX_STREAMS of them can play at once.
	 */
	protected SoundPool sp;
	protected int MAX_STREAMS=5;
	/**
	 * Kept parallel with volumeList: index i in both lists belongs to the same player, and that
	 * index is the id createMedia hands to the page.
	 */
	ArrayList<MediaPlayer> mediaList=new ArrayList<MediaPlayer>();
	ArrayList<Float> volumeList=new ArrayList<Float>();
	/**
	 * Next media id; it is bumped together with each add to mediaList, so it equals
	 * mediaList.size() as long as nothing is removed.
	 */
	protected int mediaIndex=0;
	protected Camera camera;
	protected Boolean cameraOn=false;

	public Buttons hwButtons=new Buttons();

	WebView webView=null;
	
	
	/*
	 * for location
	 */
	private LocationManager lm;
	/**
	 * The provider, interval and distance below are stored by listenLocation so resumeWork can
	 * call it again with the same arguments.
	 */
	WebLocationListener webLocationListener=null;
	boolean isListenLocation=false;
	String providerStr=null;
	Long minTime;
	float minDistance;
	
	/*
	 * for gesture
	 */
	GestureHelper gestureHelper=null;
	/**
	 * Tells a listener the page started apart from one only suspended by pauseWork; stop clears
	 * it, pause leaves it set so resumeWork restarts the helper.
	 */
	boolean isUserListenGesture=false;
	
	/*
	 * for motion call
	 */
	
	MotionCallHelper motionCallHelper=null;
	boolean isUserListenCallMotion=false;
	
	/*
	 * for pedometr
	 */
	PedometrHelper pedometrHelper=null;
	private boolean isUserListenPedometr=false;
	/*
	 * for database
	 */
	private Map<String, DatabaseWebHelper > databaseMap=null;
	
	
	/*
	 * for new sensors
	 */
	WebSensorListener webSensorListener=null;
	/**
	 * One entry per sensor type registered on webSensorListener, with its delay; resumeWork
	 * re-registers each entry after a pause.
	 */
	ArrayList<WebSensorListener.SensorRegisterForm> sensorFormList=null;

	/**
	 * Sets up only the sound pool and location manager; the WebView, the sensor registration list
	 * and the database map stay null.
	 */
	public JavaExecutor (Activity activity){
		this.activity=activity;
		this.sp = new SoundPool(MAX_STREAMS,AudioManager.STREAM_MUSIC,0);
		lm=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public JavaExecutor (Activity activity, WebView webView){
		this.activity=activity;
		this.sp = new SoundPool(MAX_STREAMS,AudioManager.STREAM_MUSIC,0);
		lm=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		this.webView = webView;
		sensorFormList=new  ArrayList<WebSensorListener.SensorRegisterForm>();
		databaseMap=new HashMap<String  , DatabaseWebHelper > ();
	}



	public void takePhoto(){
		// Delegates the capture to the helper returned by CameraHelper.getInstance, which gets the
		// activity and WebView to deliver the result.
		CameraHelper cameraHelper=CameraHelper.getInstance(activity,webView);
		cameraHelper.startImageGetting();
	}
	public void muteAllMedia(){
		// Sets each player to zero without touching volumeList, so restoreAllMedia can bring back
		// the level the page last set.
		for(int i=0; i<mediaList.size(); i++){
			mediaList.get(i).setVolume(0, 0);
		}
	}

	public void restoreAllMedia(){
		for(int i=0; i<mediaList.size(); i++){
			// volumeList starts at 1 for each player and is updated by mediaSetVolume, so a player
			// the page never changed comes back at full volume.
			Float newVol=volumeList.get(i);
			mediaList.get(i).setVolume(newVol, newVol);
		}
	}
	public void pickPhoto(){
		ImagePickHelper imagePickHelper=new ImagePickHelper(activity,webView);
		imagePickHelper.startImageGetting();
	}

	public void listenLocation(long minTime,float minDistance,String providerStr){
		boolean canListen;
		// Only "network" and "gps" are accepted; any other name is logged and the call does
		// nothing.
		if(providerStr.equals("network") ||	providerStr.equals("gps") ){
			canListen=true;
		}else{
			canListen=false;
			Log.e("location","wrong name provider");
		}
		if(canListen){
			// A single listener object is reused for every request, so the page sees one stream of
			// location events whichever provider it picked.
			if(webLocationListener==null){

				webLocationListener=new WebLocationListener(webView);

			}
			LocationManager locationManager=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			// When the provider is off the location settings screen is opened, but the request
			// below is still made, so updates begin once the user turns it on.
			if(!locationManager.isProviderEnabled(providerStr)){
				Intent myIntent = new Intent(  Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				activity.startActivity(myIntent);
			}

			locationManager.requestLocationUpdates(
					providerStr,
					minTime, 
					minDistance,
					webLocationListener);
			
			Log.i("listen location","start");
			// Recorded after the request so resumeWork can repeat it with the same provider,
			// interval and distance.
			isListenLocation=true;
			this.minTime=minTime;
			this.minDistance=minDistance;
			this.providerStr=providerStr;
			
		}

	}

	public void stopListenLocation(){
		// Clearing isListenLocation stops resumeWork from restarting updates; the listener object
		// is kept and reused by a later listenLocation.
		if(webLocationListener!=null){
			LocationManager locationManager=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(webLocationListener);
			Log.i("listen location","stop");
			isListenLocation=false;
		}

	}


	/**
	 * delay is handed to SensorManager as the sampling rate. On a device without a magnetometer
	 * nothing is registered or recorded.
	 */
	public void listenMagneticField(int delay){
		SensorManager sensorManager=(SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		if(webSensorListener==null){
			webSensorListener=new WebSensorListener(webView);
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null){
			Sensor sensor=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			
			sensorManager.registerListener(webSensorListener,sensor , delay );
			// Index 2 of the stack trace is this method's own frame, so the tag carries the line
			// of this call.
			Log.i("listen magnetic delay"+" "+"line"+Thread.currentThread().getStackTrace()[2].getLineNumber(), Integer.toString(delay));
			
			// remember the registration so resumeWork can restore it
			boolean isContain=false;
			for(int i =0; i < sensorFormList.size();i++){
				if(sensorFormList.get(i).getSensor().getType()==sensor.getType()){
					isContain=true;
					break;
				}
			}
			if(!isContain){
				sensorFormList.add(new WebSensorListener.SensorRegisterForm(sensor,delay));
			}
		}
	}
	/**
	 * Unregisters only the magnetometer from the shared listener and drops its entry so resumeWork
	 * does not re-register it; other sensors stay active.
	 */
	public void stopListenMagneticField(){
		if(webSensorListener!=null){
			SensorManager sensorManager=(SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null){
				Sensor sensor=sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				sensorManager.unregisterListener(webSensorListener,sensor);

				boolean isContain=false;
				int index=0;
				for(int i =0; i < sensorFormList.size();i++){
					if(sensorFormList.get(i).getSensor().getType()==sensor.getType()){
						index=i;
						isContain=true;
						break;
					}
				}
				if(isContain){
					sensorFormList.remove(index);
				}

			}
		}
	}



	public List<HashMap<String,String>> getContactList(List<String> columnList){
		// Each of these queries passes the requested columns and a provider URI to
		// ContentAgregator and returns its rows as column-to-value maps.
		ContentAgregator agregator=new ContentAgregator(activity);
		return agregator.getData(columnList,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

	}
	public List<HashMap<String,String>> getCallList(List<String> columnList){
		ContentAgregator agregator=new ContentAgregator(activity);
		return agregator.getData(columnList,CallLog.Calls.CONTENT_URI);
	}
	public List<HashMap<String,String>> getInSmsList(List<String> columnList){
		ContentAgregator agregator=new ContentAgregator(activity);
		return agregator.getData(columnList,Uri.parse("content://sms/inbox"));
	}
	public List<HashMap<String,String>> getOutSmsList(List<String> columnList){
		ContentAgregator agregator=new ContentAgregator(activity);
		return agregator.getData(columnList,Uri.parse("content://sms/sent"));
	}

	public void makePhoneCall(String phoneNumber){
		// ACTION_CALL places the call straight away rather than opening the dialer with the number
		// filled in.
		Intent intent = new Intent(Intent.ACTION_CALL,
				   Uri.parse("tel:"+phoneNumber));
		activity.startActivity(intent); 
	}

	public void sendSms(String phoneNumber,String message){
		SmsManager smsManager =SmsManager.getDefault();
		// After sending, a row with the address and body is written to the sent-message provider
		// so the message also appears in the sent folder.
		smsManager.sendTextMessage(phoneNumber,null,message,null,null);
		ContentValues values =new ContentValues();
		values.put("address",phoneNumber);
		values.put("body",message);
		activity.getContentResolver().insert(Uri.parse("content://sms/sent"),values);
	}

	public List<Map<String,String>>  getFileListForDir(String dir){
		return FileHelper.getFileListForDir(dir);

	}
	public String getSdDir(){
		return FileHelper.getSdDir();
	}
	public String getRootDir(){
		return FileHelper.getRootDir();
	}

	public void copy(		final String from,
			final String to){
		// The copy runs in the background inside FileHelper, which is given the WebView along with
		// the two paths.
		FileHelper.copyInBackround(webView,from, to);
	}
	public void createDir(String fullPathName){
		FileHelper.createDir(fullPathName);
	}
	public void createFile(String fullPathName){
		FileHelper.createFile(fullPathName);
	}

	public void clearCookies(){
		// Clears persistent, expired and session cookies held by the shared WebView CookieManager.
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeExpiredCookie();
		CookieManager.getInstance().removeSessionCookie();
	}

	public void deleteFile(String fullPathName){
		FileHelper.deleteFile(fullPathName);
	}

	public boolean move(String oldPath,String newPath){
		return FileHelper.move(oldPath, newPath);
	}
	public long getFileSize(String fullPathName){
		return FileHelper.getSize(fullPathName);
	}

	public boolean isSDMounted(){
		return	FileHelper.isSDMounted();
	}
	public void writeFileSD(String fullFileName,String fileText,boolean isAppend){

		FileHelper.writeFileSD(fullFileName, fileText,isAppend);
	}
	public String getTextFromFileSD(String fullFileName){
		return FileHelper.getTextFromFileSD(fullFileName);
	}

	public void writeFileInternal(String fileName,String fileText,
			boolean isAppend){
		FileHelper.writeFile(fileName, fileText,isAppend,activity);
	}
	public String getTextFromFileInternal(String fileName){
		return FileHelper.readFile(fileName,activity);
	}

	public void openDatabase(String name){
		// One helper is kept per name; opening a name already open reuses its helper.
		if(!databaseMap.containsKey(name)){
			databaseMap.put(name, new DatabaseWebHelper(activity ,name));
		}
	}

	public void closeDatabase(String name){
		if(databaseMap.containsKey(name)){
			// remove returns the helper that was mapped, so it is closed in the same step it
			// leaves the map; an unknown name is ignored.
			databaseMap.remove(name).close();
		}
	}
	public void deleteDatabase(String name){
		// The helper is closed before the file is deleted, so no open connection is left on it.
		closeDatabase(name);
		activity.deleteDatabase(name);
	}
	
		

	public void showAd(){
		// The ad call is looked up by reflection, so this class builds without the events class;
		// any lookup or invocation failure is printed and the call returns normally.
		try {
			Class<?> c = Class.forName("com.am.events.Event");
			Method method = c.getMethod("showInterstitial",(Class[]) null);
			// The target is null because showInterstitial is looked up and invoked as a static
			// method with no arguments.
			method.invoke(null,(Object[]) null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public List<Map<String, String>> rawQuery(String databaseName,String query){
		
		// A database not opened through openDatabase gives null here and -1 from the insert,
		// update and delete calls below.
		if(databaseMap.containsKey(databaseName)){
			return databaseMap.get(databaseName).rawQuery(query);
		}else{
			return null;
		}
	}
	
	
	public void beginTransaction(String databaseName){
		if(databaseMap.containsKey(databaseName)){
			// These three calls follow the SQLite transaction order: begin, then
			// setTransactionSuccessful, then end; ending without marking success rolls the work
			// back.
			databaseMap.get(databaseName).getWritableDatabase().beginTransaction();
		}
	}
	public void endTransaction(String databaseName){
		if(databaseMap.containsKey(databaseName)){
			databaseMap.get(databaseName).getWritableDatabase().endTransaction();
		}
	}
	public void setTransactionSuccessful(String databaseName){
		if(databaseMap.containsKey(databaseName)){
			databaseMap.get(databaseName).getWritableDatabase().setTransactionSuccessful();
		}
	}
	
			
	public List<String> getActiveNetworkList(){
		 return   ConnectionInfoHelper.getActiveNetwork(activity);		
	}
	public List<String> getAvailableNetworkList(){
		return   ConnectionInfoHelper.getAvailableNetworkList(activity);
	}
	
	public long insertInTable(String databaseName,String tableName,Map<String, Object>data ){
		if(databaseMap.containsKey(databaseName)){
			return databaseMap.get(databaseName).insertInTable(tableName, data);		
		}else{
			return -1;
		}

	}
	public int updateInTable(String databaseName,String tableName,Map<String, Object>data ,String where){
		if(databaseMap.containsKey(databaseName)){
			return databaseMap.get(databaseName).updateInTable(tableName, data, where);		
		}else{
			return -1;
		}
		
	}

	public int deleteInTable(String databaseName,String tableName,String where){
		if(databaseMap.containsKey(databaseName)){
			return databaseMap.get(databaseName).deleteInTable(tableName, where);		
		}else{
			return -1;
		}
	}
	
	public void testMethod1(Map<String, Object>params){
		Logging.trace("start testMethod1");
		// Starts the pedometer with a period of 3000 and the unique-only flag set.
		startListenPedometrPeriodic(3000, true);
	}
	
	public void testMethod2(){
		
		stopListenCallMove();
	}
	public void testMethod3(){
		
		Logging.trace("isAvailableExtPed"+ " " +isPedometerUpDownAvailable());
	}
	
	public void processAlarmCome(int alarmID){
		// Each alarm call builds a fresh AlarmHelper with the activity and its class, so no alarm
		// state is held in this class.
		AlarmHelper alarm=new AlarmHelper(activity,activity.getClass());
		alarm.processAlarmCome(alarmID);
		
	}
	
	
	public void createUnitAlarm(int type,long time,int alarmID) {
		AlarmHelper alarmHelper=new AlarmHelper(activity,activity.getClass());
		alarmHelper.createUnitAlarm(type, time, alarmID);
	}
	
	public void createUnitNotif(int type,long time,
			int alarmID,
			String contentTitle,
			String contentText,
			String tickerText,
			int vibrationTime,
			String soundPath){
		// The notification calls likewise build a new helper each time; alarmID is the key that
		// cancelNotif later uses.
		NotificationHelper notificationHelper=new NotificationHelper(activity); 
		notificationHelper.createUnitNotif(type, time, alarmID, contentTitle, contentText, tickerText, vibrationTime, soundPath);
		
	}
	
	public void cancelNotif(int alarmID){
		NotificationHelper notificationHelper=new NotificationHelper(activity); 
		notificationHelper.cancelNotif(alarmID);
	}
	
	public void createRepeatAlarm(int type,long time,long timeInterval,int alarmID){
		AlarmHelper alarmHelper=new AlarmHelper(activity,activity.getClass());
		alarmHelper.createRepeatAlarm(type, time, timeInterval, alarmID);
	}
	
	public void cancelAlarm(int alarmID){
		AlarmHelper alarmHelper=new AlarmHelper(activity,activity.getClass());
		alarmHelper.cancelAlarm(alarmID);
	}
	
	public boolean startListenGesture(){
		boolean isStart;
		// The user flag is set only when the helper actually starts, so a failed start is not
		// replayed by resumeWork.
		if(resumeListenGesture()){
			isStart=true;
			isUserListenGesture=true;
		}else{
			isStart=false;
		}
		return isStart;
	}
	
	public void stopListenGesture(){
		suspendListenGesture();
		// Dropping the helper means the next start builds a fresh one.
		gestureHelper=null;
		isUserListenGesture=false;
	}
	
	
	
	private boolean resumeListenGesture(){
		// Creates the helper on first use and is also what resumeWork calls, so a suspended helper
		// is restarted rather than rebuilt.
		if(gestureHelper==null){
			gestureHelper=new GestureHelper( webView, activity);
		}
		return gestureHelper.start();
	}	
	
	private void suspendListenGesture(){
		if(gestureHelper!=null){
			gestureHelper.stop();
		}
	}
	

	/**
	 * Follows the same pattern as gestures: the flag is set only on a successful start, and stop
	 * both suspends and discards the helper.
	 */
	public boolean startListenCallMove(){
		boolean isStart;
		if(resumeListenCallMove()){
			isStart=true;
			isUserListenCallMotion=true;
		}else{
			isStart=false;
		}
		return isStart;		
	}
	
	private boolean resumeListenCallMove(){
		if(motionCallHelper==null){
			motionCallHelper= new MotionCallHelper(webView, activity);
		}
		return motionCallHelper.startListenCallMove();
	}
	
	public void stopListenCallMove(){
		suspendListenCallMove();
		motionCallHelper=null;
		isUserListenCallMotion=false;
		
		
	}
	private void suspendListenCallMove(){
		if(motionCallHelper!=null){
			motionCallHelper.stopListenCallMove();
		}
	}
	
	/**
	 * period and isSendUniqOnly are passed unchanged to PedometrHelper; the result tells whether
	 * listening began.
	 */
	public boolean startListenPedometrPeriodic(long period,boolean isSendUniqOnly){
		boolean isStart;
		if(resumeListenPedometrPeriodic(period,isSendUniqOnly)){
			isStart=true;
			isUserListenPedometr=true;
		}else{
			isStart=false;
		}
		return isStart;
	}
	
	private boolean resumeListenPedometrPeriodic(long period,boolean isSendUniqOnly){
		if(pedometrHelper==null){
			pedometrHelper=new PedometrHelper(webView, activity);
		}
		return pedometrHelper.startListenPedometrPeriodic(period,isSendUniqOnly);
	}
	
	public void stopListenPedometr(){
		suspendListenPedometr();
		pedometrHelper=null;
		isUserListenPedometr=false;
		
	}
	private void suspendListenPedometr(){
		if(pedometrHelper!=null){
			pedometrHelper.stopListenPedometr();
		}
	}
	
	private void updatePedometr(){
		if(pedometrHelper!=null){
			pedometrHelper.updateInfo();
		}
	}
	
	public boolean isPedometerUpDownAvailable(){
		// Builds the pedometer helper if none exists and leaves it in place, so a later start
		// reuses it.
		if(pedometrHelper==null){
			pedometrHelper=new PedometrHelper(webView, activity);
		}
		return pedometrHelper.isPedometerUpDownAvailable();
	}
	
	
	public void pauseWork(){
		
		// Unregisters the listener from every sensor but keeps sensorFormList, which resumeWork
		// uses to restore the registrations.
		if(webSensorListener!=null){
			SensorManager sensorManager=(SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(webSensorListener);
		}
		if(webLocationListener!=null){
			
			LocationManager locationManager=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
			// isListenLocation is left as it was, so resumeWork knows whether to request updates
			// again.
			locationManager.removeUpdates(webLocationListener);

		}
		
		// Only suspends the helpers; the user flags stay set so resumeWork can restart them.
		suspendListenGesture();
		suspendListenCallMove();
		
	}
	
	public void resumeWork(){
		
		
		// Re-registers each recorded sensor with the delay it had; an empty list means nothing was
		// being listened to.
		if(webSensorListener!=null&&sensorFormList.size()!=0){
			SensorManager sensorManager=(SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			for(int i=0; i<sensorFormList.size(); i++){
				sensorManager.registerListener(webSensorListener,
						sensorFormList.get(i).getSensor(), 
						sensorFormList.get(i).getDelay());
			}
		}
		if(webLocationListener!=null&&isListenLocation){
			// Goes through listenLocation again, so the settings screen may open if the provider
			// was switched off during the pause.
			listenLocation(this.minTime,this.minDistance,this.providerStr);
		}
		if(isUserListenGesture==true){
			resumeListenGesture(); 
		}
		if(isUserListenCallMotion){	
			resumeListenCallMove();
		}
		
	}
	
	public void vibrate(int timeMSecond){
		Vibrator vibrator=(Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		// timeMSecond is the vibration length in milliseconds.
		vibrator.vibrate(timeMSecond);
	}

	public void toast(String text){
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}
	public void changeOrientation(String prefix){
		Log.e("myprefix","no prefix | test fuck");
		// The orientation is only requested when it differs from the current one; any prefix other
		// than "landscape" or "portrait" changes nothing.
		if((activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)&&(prefix.equals("landscape"))){
			Log.e("prefix","prefix | test change orient");
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if((activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)&&(prefix.equals("portrait"))){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}



	public void flashLightOn(){

		// The camera is opened once and kept, so repeated calls reuse it; torch mode needs the
		// preview running to stay lit.
		if(camera==null){
			camera=Camera.open();
		}
		Camera.Parameters p=camera.getParameters();
		Log.e("prefix","prefix | lighter is on");
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(p);
		camera.startPreview();
		cameraOn=true;
	}
	public void flashLightOff(){
		if(camera!=null){
			// Releasing the camera and nulling the field lets the next flashLightOn open it again.
			camera.stopPreview();
			camera.release();
			camera=null;
			cameraOn=false;
		}
	}


	public String newSound(String filename) {
		filename=ROOT_DIR+filename;
		Logging.trace("input"+filename);
		AssetFileDescriptor afd;
		try {
			afd = activity.getAssets().openFd(filename);
			// The asset is loaded at priority 1; the returned id, as text, is what the page passes
			// to playSound, and "error" is returned when the asset cannot be opened.
			int soundId = sp.load(afd,1);
			afd.close();
			return Integer.toString(soundId);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return("error");
	}

	public void playSound(String id, String vol) {
		Logging.trace("play sound id"+id+" "+"vol" +" "+vol);
		// vol is used for both left and right channels; the remaining three arguments (priority,
		// loop count, rate) are passed as zero.
		float volume = Float.parseFloat(vol);
		int i=Integer.parseInt(id);
		sp.play(i, volume, volume, 0, 0, 0);
	}

	@SuppressLint("SdCardPath")
	public String createMedia(String filename) {
		boolean isExternal=false;
		if(filename.contains("http://")){
			isExternal=true;
		}else{
			filename=ROOT_DIR+filename;
		}

		// The id is taken and the player and its default volume added before loading, so a failed
		// load still consumes its index and keeps both lists in step with mediaIndex; the first
		// call returns "0", the second "1".
		int mediaId = this.mediaIndex;
		this.mediaIndex++;
		mediaList.add(new MediaPlayer());
		volumeList.add(1f);
		try {

			if(isExternal){
				mediaList.get(mediaId).setDataSource(filename);
			}else {
				AssetFileDescriptor afd = activity.getAssets().openFd(filename);
				// An asset file descriptor can point into the package, so the offset and length
				// pick out just this asset's bytes.
				long start = afd.getStartOffset();
				long end = afd.getLength();
				mediaList.get(mediaId).setDataSource(afd.getFileDescriptor(),start,end);				
				afd.close();
			}
			
			mediaList.get(mediaId).setAudioStreamType(AudioManager.STREAM_MUSIC);
			 // prepare runs synchronously, so the id is returned only once the player is ready to
			 // start.
			 mediaList.get(mediaId).prepare();
			 return (Integer.toString(mediaId));
		} catch (IllegalArgumentException e1) {
			Log.e("prefix", "test | illegal argument exception");
		} catch (SecurityException e1) {
			Log.e("prefix", "test | illegal security exception");
		} catch (IllegalStateException e1) {
			Log.e("prefix", "test | illegal state exception3");
		} catch (IOException e1) {
			Log.e("prefix", "test | io exception "+filename);
		}

		return ("error");
	}

	public void mediaLoop(String mid, String mstate) {
		// Any state other than "on" or "off" leaves looping unchanged.
		if (mstate.equals("on")) {
			mediaList.get(Integer.parseInt(mid)).setLooping(true);
		} else if (mstate.equals("off")) {
			mediaList.get(Integer.parseInt(mid)).setLooping(false);
		}
	}

	public void mediaPlay(String mid) {
		mediaList.get(Integer.parseInt(mid)).start();
	}

	public void mediaStop(String mid) {
		try {
			// Pause followed by seeking to zero makes the next mediaPlay start from the beginning;
			// a bad id or player state is printed and ignored.
			mediaList.get(Integer.parseInt(mid)).pause();
			mediaList.get(Integer.parseInt(mid)).seekTo(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void mediaPause(String mid) {
		try {
			mediaList.get(Integer.parseInt(mid)).pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void mediaSetVolume(String count, String mid) {
		try {
			// The volume comes first and the id second; the value is also stored in volumeList so
			// restoreAllMedia returns to it, and any parse or index error is dropped silently.
			mediaList.get(Integer.parseInt(mid)).setVolume(
					Float.parseFloat(count), Float.parseFloat(count));
			volumeList.set(Integer.parseInt(mid), Float.parseFloat(count));
		} catch (Exception e) {

		}
	}

	public String mediaGetPosition(String mid) {
		// Position and duration are in milliseconds, returned as text for the page.
		return Integer.toString(mediaList.get(Integer.parseInt(mid)).getCurrentPosition());
	}

	public String mediaGetDuration(String mid) {
		return Integer.toString(mediaList.get(Integer.parseInt(mid)).getDuration());
	}

	public void releaseMP() {
		// Each player is released on its own so one failure does not stop the others; the lists
		// keep their entries.
		for (int i = 0; i < mediaList.size(); i++) {
			try {
				mediaList.get(i).release();
			} catch (Exception e) {
			}
		}
	}

	public void mediaSeekTo(String mid, String mtime) {
		try {
			mediaList.get(Integer.parseInt(mid)).seekTo(Integer.parseInt(mtime));
		} catch (Exception e) {
		}
	}

	// Screen options
	public void keepScreenOn() {
		// The flag holds only while this activity's window is shown.
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Flags the page sets to take over hardware keys; changeProperty only turns a flag on, and no
	 * code here turns one off again.
	 */
	public class Buttons {
		public Boolean menubutton = false;
		public Boolean backbutton = false;
		public Boolean volumeup = false;
		public Boolean volumedown = false;

		public void changeProperty(String input) {
			if (input.equals("menubutton") && (menubutton == false)) {
				menubutton = true;
			}
			if (input.equals("backbutton") && (backbutton == false)) {
				backbutton = true;
			}
			if (input.equals("volumeup") && (volumeup == false)) {
				volumeup = true;
			}
			if (input.equals("volumedown") && (volumedown == false)) {
				volumedown = true;
			}
		}
	}

	// Returns true when the page has taken over the given hardware key
	public boolean onKeyDown(int keyCode,WebView webView) {
			// Each taken key dispatches a named event object on the page's window, which must
			// already exist there; returning false leaves the key to the activity's default
			// handling.
			boolean processed = false;
			if (keyCode == KeyEvent.KEYCODE_MENU){
				if (hwButtons.menubutton==true) {
					webView.loadUrl("javascript:window.dispatchEvent(menuButtonEvent)");
				}
				processed = hwButtons.menubutton;
			} else if (keyCode == KeyEvent.KEYCODE_BACK){
				if (hwButtons.backbutton==true) {
					webView.loadUrl("javascript:window.dispatchEvent(backButtonEvent)");
				}
				processed = hwButtons.backbutton;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				if (hwButtons.volumedown==true) {
					webView.loadUrl("javascript:window.dispatchEvent(volumeDownEvent)");
				}
				processed = hwButtons.volumedown;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				if (hwButtons.volumeup==true) {
					webView.loadUrl("javascript:window.dispatchEvent(volumeUpEvent)");
				}
				processed = hwButtons.volumeup;
			}
			return processed;
	}
  
	
}
