/*
 * Initializes the motion SDK once per helper and, when the call-motion feature is enabled, starts
 * a MotionCall that reports back through onCallMove. Each report becomes two loadUrl calls on the
 * WebView: one stores the position in the page variable bufferEventVar, and the next dispatches
 * the page's callMoveEvent so the page handler can read it.
 */
package com.am.js;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionCall;

public class MotionCallHelper {

	private static final String WEB_CALL_MOTION_EVENT = "callMoveEvent";

	private Context context = null;
	private WebView webView = null;
	private Smotion mMotion = null;
	private MotionCall mCall = null;
	/**
	 * Stays false if initialize threw, and every later start and stop then skips the SDK.
	 */
	private boolean isSupportedSDK = false;

	public MotionCallHelper(WebView view, Context context) {
		this.context = context;
		webView = view;
		mMotion = new Smotion();
		// Initialize the motion SDK
		try {
			mMotion.initialize(context);
			isSupportedSDK = true;
		} catch (IllegalArgumentException | SsdkUnsupportedException e) {
			isSupportedSDK = false;
			Logging.err("not supported");
			e.printStackTrace();
		}
	}

	public void onCallMove(SmotionCall.Info info) {

		Logging.trace("call motion");
		String side = null;

		// Any position other than left or right leaves side null, which the concatenation below
		// writes as 'null'.
		switch (info.getCallPosition()) {
		case SmotionCall.POSITION_LEFT:
			side = "left";
			break;
		case SmotionCall.POSITION_RIGHT:
			side = "right";
			break;
		default:
			break;
		}

		// For POSITION_RIGHT this yields javascript:bufferEventVar={'side':'right'};
		String requestToLoad = "javascript:" + "bufferEventVar={" + "'side'" + ":" + "'" + side + "'" + "};";

		Logging.trace("request " + requestToLoad);

			webView.loadUrl(requestToLoad);

		// Runs after the assignment so the page handler sees the new bufferEventVar.
		webView.loadUrl("javascript:window.dispatchEvent(" + WEB_CALL_MOTION_EVENT + ")");
	}

	// start listen call move
	public boolean startListenCallMove() {

		boolean isStarted = false;

		// The MotionCall is created once and reused, even when the feature check below fails.
		if (mCall == null) {
			mCall = new MotionCall(Looper.getMainLooper(), mMotion, this);
		}

		if (isSupportedSDK && mMotion.isFeatureEnabled(Smotion.TYPE_CALL)) {
			mCall.start();
			isStarted = true;
		} else {
			Logging.err("not supported");
		}

		return isStarted;
	}

	// stop listen call move
	public void stopListenCallMove() {
		if (mCall != null) {
			if (isSupportedSDK
					&& mMotion.isFeatureEnabled(Smotion.TYPE_CALL)) {
				mCall.stop();
			}
		}
	}

}
