package com.samsung.android.sdk.motion;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Samsung's motion SDK (stubs/), a device that is not served. The stand-in device
 * has every feature unless a run or test takes one away with setFeatureEnabled.
 */
public class Smotion {
    public static final int TYPE_CALL = 0;
    public static final int TYPE_PEDOMETER = 1;
    public static final int TYPE_PEDOMETER_WITH_UPDOWN_STEP = 2;

    private static final Set<Integer> missing = new HashSet<>();

    /**
     * The stand-in device's entry: whether it has the feature.
     */
    public static synchronized void setFeatureEnabled(int type, boolean enabled) {
        if (enabled) {
            missing.remove(type);
        } else {
            missing.add(type);
        }
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (!isFeatureEnabled(TYPE_CALL) && !isFeatureEnabled(TYPE_PEDOMETER)) {
            throw new SsdkUnsupportedException("no motion sensor");
        }
    }

    public boolean isFeatureEnabled(int type) {
        synchronized (Smotion.class) {
            return !missing.contains(type);
        }
    }
}
