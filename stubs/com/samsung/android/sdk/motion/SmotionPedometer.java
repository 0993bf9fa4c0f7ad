package com.samsung.android.sdk.motion;

import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

/**
 * Stand-in for Samsung's pedometer (stubs/). start() registers d.java with the stand-in SContext
 * sensor, which turns each pedometer reading into an Info; getInfo() returns the last one.
 */
public class SmotionPedometer {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        double h;
        double i;
        double j;
        int k;
        long l;
        private final long[] counts = new long[7];

        static void access$1800(Info info, int index, long count) {
            info.counts[index] = count;
        }

        public double getSpeed() {
            return h;
        }

        public double getDistance() {
            return i;
        }

        public double getCalorie() {
            return j;
        }

        public int getStatus() {
            return k;
        }

        public long getCount(int type) {
            return counts[type];
        }
    }

    Info a;
    private boolean received;
    private boolean delivered;
    private final Looper looper;
    private d listener;

    public SmotionPedometer(Looper looper, Smotion motion) {
        this.looper = looper;
    }

    static void access$1900(SmotionPedometer pedometer, boolean received) {
        pedometer.received = received;
    }

    static void access$2100(SmotionPedometer pedometer, boolean delivered) {
        pedometer.delivered = delivered;
    }

    public void start(ChangeListener changeListener) {
        listener = new d(this, changeListener);
        SContextManager.registerListener(listener, SContext.TYPE_PEDOMETER, looper);
    }

    public void stop() {
        SContextManager.unregisterListener(listener);
        listener = null;
    }

    /**
     * Asks the sensor for the current reading, which arrives through the listener.
     */
    public void updateInfo() {
        if (listener != null) {
            SContextManager.requestToUpdate(listener);
        }
    }

    public Info getInfo() {
        return a;
    }
}
