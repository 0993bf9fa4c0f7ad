/*
 * Starts an image pick from the external media store through a chooser, tagged with request code 3
 * so the result can be matched. PICKED_IMAGE becomes the event name that ImageProcessor dispatches
 * with the path.
 */
package com.am.js;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.WebView;

public class ImagePickHelper extends ImageProcessor{

    public final static String PICKED_IMAGE = "pickedImageEvent";
    public final static String WEB_ERROR_EVENT_NAME = "pickedImageErrorEvent";
    public static final int CHOOSE_PHOTO_REQ_CODE = 3;

    @Override
    void startImageGetting() {
        Intent chooseFromLibraryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Logging.trace("" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(Intent.createChooser(chooseFromLibraryIntent, "Select Picture"), CHOOSE_PHOTO_REQ_CODE);
    }

    public ImagePickHelper(Activity activity, WebView webView) {
        super(activity, webView, PICKED_IMAGE);
    }

    public void genWebConnectErrorEvent(){
        // Dispatches pickedImageErrorEvent without setting bufferEventVar, so the page keeps
        // whatever value it held before.
        webView.loadUrl("javascript:window.dispatchEvent(" + WEB_ERROR_EVENT_NAME + ")");
    }
}
