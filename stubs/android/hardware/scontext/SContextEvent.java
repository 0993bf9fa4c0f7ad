package android.hardware.scontext;

/**
 * Stand-in for Samsung's SContext framework (stubs/): one reading of one sensor.
 */
public class SContextEvent {
    public SContext scontext;
    private final Object context;

    SContextEvent(int type, Object context) {
        this.scontext = new SContext(type);
        this.context = context;
    }

    public SContextPedometer getPedometerContext() {
        return (SContextPedometer) context;
    }

    public SContextActivityTracker getActivityTrackerContext() {
        return (SContextActivityTracker) context;
    }

    public SContextActivityBatch getActivityBatchContext() {
        return (SContextActivityBatch) context;
    }

    public SContextActivityNotification getActivityNotificationContext() {
        return (SContextActivityNotification) context;
    }
}
