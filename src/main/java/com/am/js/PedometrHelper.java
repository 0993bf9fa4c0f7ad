/*
 * Bridges the motion SDK's pedometer to a WebView page: startListenPedometrPeriodic creates one
 * MotionPedometer, which calls back onPedometrChange with each polled reading. Each reading is
 * written as a JavaScript object literal into bufferEventVar and then announced with the page's
 * pedometrEvent, in that order. Support for the SDK and the up/down step feature is checked once
 * in the constructor, and every later call is gated on the pedometer feature being enabled.
 */
package com.am.js;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;

public class PedometrHelper {

	private static final String WEB_PEDOMETR_EVENT = "pedometrEvent";

	private Context context = null;
	private WebView webView = null;
	private Smotion mMotion = null;
	private MotionPedometer mPedometer = null;
	private SmotionPedometer.Info lastInfo = null;
	/**
	 * When true, a reading equal to the previous one by Info.equals is not sent.
	 */
	private boolean isSendUniqOnly = false;
	private boolean isSupportedSDK = false;
	/**
	 * Set only when the SDK initialized and the pedometer feature is enabled; it decides whether
	 * the four up/down counts are sent.
	 */
	private boolean isPedometerUpDownAvailable = false;

	public PedometrHelper(WebView webView, Context context) {
		this.context = context;
		this.webView = webView;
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
		if (isSupportedSDK && mMotion.isFeatureEnabled(Smotion.TYPE_PEDOMETER)) {
			isPedometerUpDownAvailable = mMotion
					.isFeatureEnabled(Smotion.TYPE_PEDOMETER_WITH_UPDOWN_STEP);
		}
	}

	// update pedometr info
	public void updateInfo() {
		if (mPedometer != null && isSupportedSDK && mMotion.isFeatureEnabled(Smotion.TYPE_PEDOMETER)) {
			mPedometer.updateInfo();
		}
	}

	public boolean isPedometerUpDownAvailable() {
		return isPedometerUpDownAvailable;
	}

	public void onPedometrChange(SmotionPedometer.Info info) {

		Logging.trace("Pedometr distance " + info.getDistance() + " " + System.currentTimeMillis());

		if (!isSendUniqOnly || lastInfo == null || !lastInfo.equals(info)) {

			double calorie = info.getCalorie();
			double distance = info.getDistance();
			double speed = info.getSpeed();
			// The getCount indices map as 0 total, 1 walkUp, 2 walkDown, 3 walk, 4 runUp, 5
			// runDown, 6 run, the same codes that getStatus names.
			long totalCount = info.getCount(0);
			long runCount = info.getCount(6);
			long walkCount = info.getCount(3);
			long runUpCount = info.getCount(4);
			long runDownCount = info.getCount(5);
			long walkUpCount = info.getCount(1);
			long walkDownCount = info.getCount(2);

			// Values are quoted, so the page sees strings; for example, a calorie of 12.5 gives
			// 'calorie' :'12.5'.
			String dataStr = "'calorie' :'" + calorie + "'" + "," + "'distance' :" + "'" + distance
					+ "'" + "," + "'speed' :" + "'" + speed + "'" + "," + "'totalCount' :" + "'"
					+ totalCount + "'" + "," + "'runCount' :" + "'" + runCount + "'" + "," + "'walkCount' :"
					+ "'" + walkCount + "'";

			if (isPedometerUpDownAvailable) {
				dataStr += ",'runUpCount' :'" + runUpCount + "'" + "," + "'runDownCount' :" + "'"
						+ runDownCount + "'" + "," + "'walkUpCount' :" + "'" + walkUpCount + "'"
						+ ","
						+ "'walkDownCount' :" + "'" + walkDownCount + "'";
			}

			String status = getStatus(info.getStatus());

			// Status codes outside -1 to 6 give null, and the status key is left out.
			if (status != null) {
				dataStr += ",'status' :'" + status + "'";
			}

			String requestToLoad = "javascript:" + "bufferEventVar={" + dataStr + "};";

				Logging.trace("request " + requestToLoad);

				webView.loadUrl(requestToLoad);

			webView.loadUrl("javascript:window.dispatchEvent(" + WEB_PEDOMETR_EVENT + ")");
			// Stored only after sending, so skipped duplicates leave it unchanged.
			lastInfo = info;
		}
	}

	private String getStatus(int status) {
		String str = null;

		switch (status) {
		case -1:
			str = "unknown";
			break;
		case 0:
			str = "stop";
			break;
		case 2:
			str = "walkDown";
			break;
		case 3:
			str = "walk";
			break;
		case 1:
			str = "walkUp";
			break;
		case 5:
			str = "runDown";
			break;
		case 6:
			str = "run";
			break;
		case 4:
			str = "runUp";
			break;
		}

		return str;
	}

	// start listen pedometr
	public boolean startListenPedometrPeriodic(long interval, boolean isSendUniqOnly) {

		this.isSendUniqOnly = isSendUniqOnly;

		// The result is true only when the SDK initialized and the pedometer feature is enabled
		// now.
		boolean isStarted = true;

		if (isSupportedSDK && mMotion.isFeatureEnabled(Smotion.TYPE_PEDOMETER)) {
			boolean isPedometerUpDownAvailable = mMotion
					.isFeatureEnabled(Smotion.TYPE_PEDOMETER_WITH_UPDOWN_STEP);
			// Created once; later calls reuse it, and startPeriodic restarts it only if the
			// interval changed.
			if (mPedometer == null) {
				// Create a SmotionPedometer object
				mPedometer = new MotionPedometer(Looper.getMainLooper(), mMotion,
						isPedometerUpDownAvailable, this);
			}
			mPedometer.startPeriodic(interval);
		} else {
			isStarted = false;
		}

		return isStarted;
	}

	// stop listen pedometr
	public void stopListenPedometr() {
		if (mPedometer != null) {
			if (isSupportedSDK && mMotion.isFeatureEnabled(Smotion.TYPE_PEDOMETER)) {
				mPedometer.stop();
			}
		}
	}
}
