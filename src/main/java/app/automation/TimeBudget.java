package app.automation;

import android.os.SystemClock;

/**
 * A deadline for a search request: the checks scheduled for it stop once it has passed.
 */
public final class TimeBudget {

    public final long deadlineMillis;

    public TimeBudget(long budgetMillis) {
        this.deadlineMillis = SystemClock.elapsedRealtime() + budgetMillis;
    }

    public boolean isExpired() {
        return remainingMillis() <= 0;
    }

    // Never negative.
    public long remainingMillis() {
        return Math.max(0L, this.deadlineMillis - SystemClock.elapsedRealtime());
    }

    public long remainingMs() {
        return remainingMillis();
    }
}
