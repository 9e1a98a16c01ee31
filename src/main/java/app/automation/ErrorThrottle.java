package app.automation;

import android.os.SystemClock;

public final class ErrorThrottle {
    // Holds either the clock supplier read by remainingDelay() or the first pending error.
    public Object lastError;
    public long deadline;
    public long nextCheck;

    public ErrorThrottle() {
        deadline = -9223372036854775807L;
        nextCheck = -9223372036854775807L;
    }

    public final boolean isDue() {
        return remainingDelay() == 0;
    }

    public final long remainingDelay() {
        long nowNow = ((Number) ((kotlin.jvm.functions.Function0) lastError).invoke()).longValue();
        long nextCheckAdjusted = (deadline - (nowNow - nextCheck));
        return nextCheckAdjusted < 0 ? 0 : nextCheckAdjusted;
    }

    public final void recordError(Exception error) {
        long nowNow = SystemClock.elapsedRealtime();
        Exception firstError = (Exception) lastError;
        if (firstError == null) {
            lastError = error;
            firstError = error;
        }
        long checkedAt = deadline;
        if (checkedAt == -9223372036854775807L && S0.K_2.c0.get() <= 0) {
            deadline = 200L + nowNow;
            checkedAt = deadline;
        }
        if (checkedAt != -9223372036854775807L && nowNow >= checkedAt) {
            if (firstError != error) {
                firstError.addSuppressed(error);
            }
            Exception toThrow = (Exception) lastError;
            lastError = null;
            deadline = -9223372036854775807L;
            nextCheck = -9223372036854775807L;
            throw sneakyThrow(toThrow);
        }
        nextCheck = nowNow + 50L;
    }

    public ErrorThrottle(int i) {}

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
