package com.am.js;

import android.util.Log;

/**
 * Log lines of the JavaScript API, tagged "jsapi"; trace lines only in debug builds.
 */
public class Logging {
	static final String TAG = "jsapi";

	public static void trace(String message) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, message);
		}
	}

	public static void err(String message) {
		Log.e(TAG, message);
	}
}
