package com.samsung.android.sdk.motion;

/**
 * Stand-in for Samsung's activity tracker (stubs/): what a.java calls.
 */
public class SmotionActivity {

    public interface ChangeListener {
        void onChanged(int mode, Info[] infos);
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

    Info a;
    long c;
    boolean i;
    private boolean updated;

    static Info access$1800(SmotionActivity activity, long timeStamp, int status, int accuracy) {
        activity.c = Math.max(activity.c, timeStamp);
        return new Info(timeStamp, status, accuracy);
    }

    static void access$2100(SmotionActivity activity, boolean started) {
        activity.i = started;
    }

    static void access$2500(SmotionActivity activity, boolean updated) {
        activity.updated = updated;
    }
}
