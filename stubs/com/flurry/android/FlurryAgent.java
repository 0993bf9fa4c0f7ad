package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry's analytics agent (stubs/): the members the Flurry adapter calls, each
 * logging its call and parameters under the tag FlurryAgent. Nothing is sent anywhere.
 */
public class FlurryAgent {
    static final String TAG = "FlurryAgent";

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        Log.i(TAG, "setLogEnabled " + enabled);
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + context.getPackageName() + " key " + apiKey.substring(0, 4) + "...");
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (logEnabled) {
            Log.i(TAG, "logEvent " + eventName + " " + parameters);
        }
    }
}
