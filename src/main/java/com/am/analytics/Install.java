package com.am.analytics;

import android.content.Context;

import com.am.analytics.utils.SharedPreferenceUtils;

public class Install {

    /**
     * True once per install: the flag is stored false when it is read true.
     */
    public static synchronized boolean isFirstLaunch(Context context) {
        boolean first = SharedPreferenceUtils.getBoolean(context, "an_inst", "first_launch", true);
        if (first) {
            SharedPreferenceUtils.putBoolean(context, "an_inst", "first_launch", false);
        }
        return first;
    }
}
