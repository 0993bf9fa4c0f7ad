/*
 * Turns hand movements into a JavaScript event in a WebView. It initializes Sgesture and builds a
 * GestureHand on the main looper, and each reported move is stored in the page's bufferEventVar
 * before handMoveEvent is dispatched. When initialization throws, isSupportedSDK stays false,
 * mGestureHand stays null and start returns false.
 */
package com.am.js;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.gesture.Sgesture;

public class GestureHelper {
    private static final int MODE_HAND_PRIMITIVE = 0;
    private Context context = null;
    private WebView webView = null;
    private Sgesture mGesture = null;
    private GestureHand mGestureHand = null;
    public static final String WEB_EVENT_NAME = "handMoveEvent";
    /**
     * Set true only after initialize succeeds, and start and stop check it before touching
     * mGestureHand, which is otherwise null.
     */
    private boolean isSupportedSDK = false;

    GestureHelper(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
        this.mGesture = new Sgesture();
        try {
            this.mGesture.initialize(this.context);
            this.isSupportedSDK = true;
            this.mGestureHand = new GestureHand(Looper.getMainLooper(), this.mGesture, this);
        } catch (IllegalArgumentException | SsdkUnsupportedException e) {
            this.isSupportedSDK = false;
            Logging.err("not supported");
            e.printStackTrace();
        }
    }

    public void generateWebEvent(int angle, int speed, long time) {
        // Values are written as quoted strings, so page code reads an angle of 90 as '90', not a
        // number.
        String requestToLoad = "javascript:bufferEventVar={'angle' :'" + angle + "','speed' :'" + speed + "','time' :'" + time + "'};";
        this.webView.loadUrl(requestToLoad);
        // The argument is a page variable named handMoveEvent, not a string, and it runs after
        // bufferEventVar is set.
        this.webView.loadUrl("javascript:window.dispatchEvent(" + WEB_EVENT_NAME + ")");
    }

    public void onHandMove(int angle, int speed, long time) {
        Logging.trace("hand move angle" + angle + " speed " + speed + " time " + time);
        generateWebEvent(angle, speed, time);
    }

    public boolean start() {
        // Short-circuit order matters: mGesture is not queried when initialization failed.
        if (!this.isSupportedSDK || !this.mGesture.isFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE)) {
            Logging.err("not supported");
            return false;
        }
        this.mGestureHand.start(MODE_HAND_PRIMITIVE);
        return true;
    }

    public void stop() {
        // The feature is checked again here, so stop is skipped if it is disabled at this point.
        if (this.isSupportedSDK && this.mGesture.isFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE)) {
            this.mGestureHand.stop();
        }
    }
}
