/*
 * Relays hand-movement changes from an SgestureHand to GestureHelper.onHandMove, adding the
 * current wall-clock time to each change's angle and speed.
 */
package com.am.js;

import android.os.Looper;

import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;

class GestureHand {
    private GestureHelper gestureHelper = null;
    private SgestureHand mGestureHand = null;
    /**
     * Starts false, so stop before start does nothing, and a repeated start registers no second
     * listener until stop has run.
     */
    boolean isWork = false;
    private SgestureHand.ChangeListener changeListener = new SgestureHand.ChangeListener() {
        @Override
        public void onChanged(SgestureHand.Info info) {
            int angle = info.getAngle();
            int speed = info.getSpeed();
            // The time is taken when the change arrives here, not read from the gesture info.
            long time = System.currentTimeMillis();
            GestureHand.this.gestureHelper.onHandMove(angle, speed, time);
        }
    };

    GestureHand(Looper looper, Sgesture sgesture, GestureHelper gestureHelper) {
        this.gestureHelper = gestureHelper;
        this.mGestureHand = new SgestureHand(looper, sgesture);
    }

    void start(int mode) {
        if (!this.isWork) {
            this.mGestureHand.start(mode, this.changeListener);
            this.isWork = true;
        }
    }

    void stop() {
        if (this.isWork) {
            this.mGestureHand.stop();
            this.isWork = false;
        }
    }
}
