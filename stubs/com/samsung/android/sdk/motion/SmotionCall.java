package com.samsung.android.sdk.motion;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Samsung's call motion sensor (stubs/). A run or test lifts the stand-in device to
 * an ear with call(); each started listener gets it on its own Looper.
 */
public class SmotionCall {
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_RIGHT = 1;

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private final int callPosition;

        Info(int callPosition) {
            this.callPosition = callPosition;
        }

        public int getCallPosition() {
            return callPosition;
        }
    }

    private static final List<SmotionCall> started = new CopyOnWriteArrayList<>();

    private final Handler handler;
    private ChangeListener listener;

    public SmotionCall(Looper looper, Smotion motion) {
        handler = new Handler(looper);
    }

    public void start(ChangeListener listener) {
        this.listener = listener;
        started.add(this);
    }

    public void stop() {
        started.remove(this);
    }

    /**
     * The stand-in device's entry: the phone is lifted to the ear on that side.
     */
    public static void call(int position) {
        final Info info = new Info(position);
        for (final SmotionCall call : started) {
            call.handler.post(new Runnable() {
                @Override
                public void run() {
                    call.listener.onChanged(info);
                }
            });
        }
    }
}
