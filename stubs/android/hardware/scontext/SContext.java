package android.hardware.scontext;

/**
 * Stand-in for Samsung's SContext framework (stubs/), a device that is not served: a sensor type.
 */
public class SContext {
    public static final int TYPE_PEDOMETER = 2;
    public static final int TYPE_ACTIVITY_TRACKER = 25;
    public static final int TYPE_ACTIVITY_BATCH = 26;
    public static final int TYPE_ACTIVITY_NOTIFICATION = 27;

    private final int type;

    public SContext(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
