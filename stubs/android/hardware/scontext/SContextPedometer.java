package android.hardware.scontext;

/**
 * Stand-in for Samsung's SContext framework (stubs/): a pedometer reading, with the SContext step
 * status codes (-1 unknown, 0 stop, 3 walk, 4 run, 6 walk up, 7 walk down, 8 run up, 9 run down).
 */
public class SContextPedometer {
    private final double distance;
    private final double calorie;
    private final double speed;
    private final int stepStatus;
    private final long total;
    private final long walk;
    private final long walkUp;
    private final long walkDown;
    private final long run;
    private final long runUp;
    private final long runDown;

    public SContextPedometer(double distance, double calorie, double speed, int stepStatus, long total,
                             long walk, long walkUp, long walkDown, long run, long runUp, long runDown) {
        this.distance = distance;
        this.calorie = calorie;
        this.speed = speed;
        this.stepStatus = stepStatus;
        this.total = total;
        this.walk = walk;
        this.walkUp = walkUp;
        this.walkDown = walkDown;
        this.run = run;
        this.runUp = runUp;
        this.runDown = runDown;
    }

    public double getCumulativeDistance() {
        return distance;
    }

    public double getCumulativeCalorie() {
        return calorie;
    }

    public double getSpeed() {
        return speed;
    }

    public int getStepStatus() {
        return stepStatus;
    }

    public long getCumulativeTotalStepCount() {
        return total;
    }

    public long getCumulativeWalkStepCount() {
        return walk;
    }

    public long getCumulativeWalkUpStepCount() {
        return walkUp;
    }

    public long getCumulativeWalkDownStepCount() {
        return walkDown;
    }

    public long getCumulativeRunStepCount() {
        return run;
    }

    public long getCumulativeRunUpStepCount() {
        return runUp;
    }

    public long getCumulativeRunDownStepCount() {
        return runDown;
    }
}
