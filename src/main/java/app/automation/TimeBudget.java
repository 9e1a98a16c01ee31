package app.automation;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

/**
 * A deadline for a browser call: the checks scheduled for it stop once it has passed. The time
 * left is timeoutMs minus the time elapsed since startedAt, both read from clock (milliseconds).
 */
public class TimeBudget {

    public long timeoutMs;
    public long startedAt;
    public Function0 clock = ELAPSED_REALTIME;

    private static final Function0 ELAPSED_REALTIME = SystemClock::elapsedRealtime;

    protected TimeBudget() {
    }

    public TimeBudget(long budgetMillis) {
        this.timeoutMs = budgetMillis;
        this.startedAt = SystemClock.elapsedRealtime();
    }

    public boolean isExpired() {
        return remainingMillis() <= 0;
    }

    // Never negative.
    public long remainingMillis() {
        long now = ((Number) clock.invoke()).longValue();
        return Math.max(0L, this.timeoutMs - (now - this.startedAt));
    }

    public long remainingMs() {
        return remainingMillis();
    }

    /** The same budget under the names PluginHandler and the page-text poll use. */
    public long remainingDelay() {
        return remainingMillis();
    }

    public boolean isDue() {
        return isExpired();
    }
}
