package com.samsung.android.sdk.gesture;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Samsung's hand gesture sensor (stubs/). A run or test moves a hand over the
 * stand-in device with move(); each started listener gets it on its own Looper.
 */
public class SgestureHand {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private final int angle;
        private final int speed;

        Info(int angle, int speed) {
            this.angle = angle;
            this.speed = speed;
        }

        public int getAngle() {
            return angle;
        }

        public int getSpeed() {
            return speed;
        }
    }

    private static final List<SgestureHand> started = new CopyOnWriteArrayList<>();

    private final Handler handler;
    private ChangeListener listener;

    public SgestureHand(Looper looper, Sgesture gesture) {
        handler = new Handler(looper);
    }

    public void start(int mode, ChangeListener listener) {
        this.listener = listener;
        started.add(this);
    }

    public void stop() {
        started.remove(this);
    }

    /**
     * The stand-in device's entry: a hand moves over the sensor.
     */
    public static void move(int angle, int speed) {
        final Info info = new Info(angle, speed);
        for (final SgestureHand hand : started) {
            hand.handler.post(new Runnable() {
                @Override
                public void run() {
                    hand.listener.onChanged(info);
                }
            });
        }
    }
}
