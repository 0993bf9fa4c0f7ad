package com.am.js;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

public abstract class ImageProcessor {

    /**
     * Names a page-side JavaScript variable holding the event to dispatch, and is fixed per
     * subclass.
     */
    public final String WEB_EVENT_NAME;
    WebView webView = null;
    Activity activity = null;

    abstract void startImageGetting();

    public ImageProcessor(Activity activity, WebView webView, String WEB_EVENT_NAME) {
        this.WEB_EVENT_NAME = WEB_EVENT_NAME;
        this.webView = webView;
        this.activity = activity;
    }

    public void processImage(Uri photoUri) {
        String pathToImage = getRealPathFromURI(photoUri);
        if (pathToImage == null) {
            Log.w("pathToImage", "no path for " + photoUri);
            // A URI that resolves to no path sends nothing to the page, so no event fires.
            return;
        }
        Log.i("pathToImage", pathToImage);
        sendImagePathToWeb(pathToImage);
    }

    public void processImage(String pathToImage) {
        Log.i("pathToImage", pathToImage);
        sendImagePathToWeb(pathToImage);
    }

    private void sendImagePathToWeb(String pathToImage) {
        String url = "file://" + pathToImage;
        final String requestToLoad = "javascript:bufferEventVar={'path':'" + FileHelper.escapeJs(url) + "'};";
        Log.i("call string", requestToLoad);
        webView.loadUrl(requestToLoad);
        // Runs after the path is stored, so a listener reading bufferEventVar sees the new path.
        webView.loadUrl("javascript:window.dispatchEvent(" + WEB_EVENT_NAME + ")");
    }

    /**
     * Resolves a content URI to its DATA column path, and returns null when the resolver gives no
     * cursor, no row or no DATA column. The cursor is closed on every path through the finally block.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Log.i("getRealPathFromURI", contentUri.toString());
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
