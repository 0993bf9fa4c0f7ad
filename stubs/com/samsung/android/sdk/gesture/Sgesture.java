package com.samsung.android.sdk.gesture;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Samsung's gesture SDK (stubs/), a device that is not served. The stand-in device
 * has the hand gesture feature unless a run or test takes it away with setFeatureEnabled.
 */
public class Sgesture {
    public static final int TYPE_HAND_PRIMITIVE = 0;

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
        if (!isFeatureEnabled(TYPE_HAND_PRIMITIVE)) {
            throw new SsdkUnsupportedException("no gesture sensor");
        }
    }

    public boolean isFeatureEnabled(int type) {
        synchronized (Sgesture.class) {
            return !missing.contains(type);
        }
    }
}
