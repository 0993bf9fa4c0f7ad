package com.samsung.android.sdk.motion;

/**
 * Stand-in for Samsung's activity notification (stubs/): what b.java calls.
 */
public class SmotionActivityNotification {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private final long timeStamp;
        private final int status;
        private final int accuracy;

        Info(long timeStamp, int status, int accuracy) {
            this.timeStamp = timeStamp;
            this.status = status;
            this.accuracy = accuracy;
        }
    }

    static Info access$1700(SmotionActivityNotification notification, long timeStamp, int status, int accuracy) {
        return new Info(timeStamp, status, accuracy);
    }
}
