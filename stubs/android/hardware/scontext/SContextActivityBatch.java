package android.hardware.scontext;

/**
 * Stand-in for Samsung's SContext framework (stubs/): what the motion SDK reads of it.
 */
public class SContextActivityBatch {
    private final int[] status;
    private final int[] accuracy;
    private final long[] timeStamp;

    SContextActivityBatch(int[] status, int[] accuracy, long[] timeStamp) {
        this.status = status;
        this.accuracy = accuracy;
        this.timeStamp = timeStamp;
    }

    public int[] getStatus() {
        return status;
    }

    public int[] getAccuracy() {
        return accuracy;
    }

    public long[] getTimeStamp() {
        return timeStamp;
    }
}
