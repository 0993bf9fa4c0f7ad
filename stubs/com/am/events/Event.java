package com.am.events;

import android.util.Log;

/**
 * Stand-in for the ad module (stubs/) that JavaExecutor.showAd finds by reflection: ads are not
 * rebuilt, the interstitial is only logged under the tag Event.
 */
public class Event {

    public static void showInterstitial() {
        Log.i("Event", "showInterstitial");
    }
}
