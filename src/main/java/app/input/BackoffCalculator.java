/*
 * Returns the next run time, in milliseconds on the same clock as periodStartTime, by choosing one
 * of four cases in order: an override for periodic work, a backoff delay, a periodic slot, or a
 * one-time delay. The first case that matches decides the result, and the inputs the other cases
 * use are ignored.
 */
package app.input;

public abstract class BackoffCalculator {
    public static long calculateNextRunTime(boolean isBackedOff, int runAttemptCount, int backoffPolicy, long backOffDelayDuration, long periodStartTime, int periodCount, boolean isPeriodic, long initialDelay, long flexDuration, long intervalDuration, long nextScheduleTimeOverride) {
        long nextRunTime;
        // 9223372036854775807 is Long.MAX_VALUE, so any other value counts as a set override; work
        // that is not periodic never uses it.
        if (nextScheduleTimeOverride != 9223372036854775807L && isPeriodic) {
            if (periodCount != 0) {
                nextRunTime = periodStartTime + 900000L;
                // After the first period the override may not fall before periodStartTime plus
                // 900000 ms. With periodStartTime 1000 and override 500000, the result becomes
                // 901000.
                if (nextScheduleTimeOverride < periodStartTime + 900000L) {
                    nextScheduleTimeOverride = nextRunTime;
                }
            }

            nextRunTime = nextScheduleTimeOverride;
        } else if (isBackedOff) {
            // Policy 2 grows linearly, any other policy doubles per attempt.
            if (backoffPolicy == 2) {
                backOffDelayDuration *= (long)runAttemptCount;
            } else {
                // scalb multiplies by 2 to the power runAttemptCount minus 1, so a 30000 ms delay
                // at attempt 3 becomes 120000 ms.
                backOffDelayDuration = (long)Math.scalb((float)backOffDelayDuration, runAttemptCount - 1);
            }

            // The delay is capped at 18000000 ms, which is five hours, before periodStartTime is
            // added.
            if (backOffDelayDuration > 18000000L) {
                nextRunTime = 18000000L;
            } else {
                nextRunTime = backOffDelayDuration;
            }

            nextRunTime += periodStartTime;
        } else if (isPeriodic) {
            long scheduled;
            if (periodCount == 0) {
                scheduled = periodStartTime + initialDelay;
            } else {
                scheduled = periodStartTime + intervalDuration;
            }

            // Flex shifts only the first period, to the end of its interval. With start 0,
            // initialDelay 0, interval 900000 and flex 300000, the run lands at 600000.
            if (flexDuration != intervalDuration && periodCount == 0) {
                nextRunTime = intervalDuration - flexDuration + scheduled;
            } else {
                nextRunTime = scheduled;
            }
        } else {
            // A start time of -1 yields Long.MAX_VALUE instead of a time.
            if (periodStartTime == -1L) {
                return 9223372036854775807L;
            }

            nextRunTime = periodStartTime + initialDelay;
        }

        return nextRunTime;
    }
}
