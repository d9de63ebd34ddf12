package app.view;

/**
 * Ramp for EdgeScrollListener: rises linearly from 0 to 1 over rampUpDuration after startTime.
 * Once stopped (stopTime >= 0) it falls linearly from stopValue to 0 over rampDownElapsed ms.
 */
public final class ScrollState {

    public long startTime;
    public long stopTime;
    /** Time of the last scroll step; the next step scrolls for the ms since then. */
    public long deltaTime;
    public int rampUpDuration;
    public int rampDownDuration;
    /** Ramp-down length: how long the ramp had run at stop, at most rampDownDuration. */
    public int rampDownElapsed;
    public float stopValue;
    public float velocityX;
    public float velocityY;

    public void start(long now) {
        startTime = now;
        stopTime = -1L;
        deltaTime = now;
        rampDownElapsed = 0;
        stopValue = 0.0f;
    }

    public float valueAt(long now) {
        if (stopTime < 0 || now < stopTime) {
            // Before any start, startTime is Long.MIN_VALUE and the difference overflows to a
            // negative value, which clamps to 0.
            return fraction(now - startTime, rampUpDuration);
        }
        return stopValue * (1.0f - fraction(now - stopTime, rampDownElapsed));
    }

    /** True once the ramp-down after a stop has reached 0. */
    public boolean isFinished(long now) {
        return stopTime >= 0 && now - stopTime >= rampDownElapsed;
    }

    private static float fraction(long elapsed, int duration) {
        if (elapsed >= duration) return 1.0f;
        if (elapsed <= 0) return 0.0f;
        return elapsed / (float) duration;
    }
}
