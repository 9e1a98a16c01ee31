package app.input;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BackoffCalculatorTest {
    private static final long NONE = Long.MAX_VALUE;

    @Test
    public void exponentialBackoffDoublesPerAttemptAndIsCappedAtFiveHours() {
        assertEquals(1000 + 40000, BackoffCalculator.calculateNextRunTime(true, 3, 0, 10000, 1000, 0, false, 0, 0, 0, NONE));
        assertEquals(1000 + 18000000, BackoffCalculator.calculateNextRunTime(true, 20, 0, 10000, 1000, 0, false, 0, 0, 0, NONE));
    }

    @Test
    public void linearBackoffGrowsWithTheAttemptCount() {
        assertEquals(1000 + 30000, BackoffCalculator.calculateNextRunTime(true, 3, 2, 10000, 1000, 0, false, 0, 0, 0, NONE));
    }

    @Test
    public void periodicWorkStartsInTheFlexWindowOfTheFirstPeriodOnly() {
        assertEquals(1000 + 5 + 40000, BackoffCalculator.calculateNextRunTime(false, 0, 0, 0, 1000, 0, true, 5, 20000, 60000, NONE));
        assertEquals(1000 + 60000, BackoffCalculator.calculateNextRunTime(false, 0, 0, 0, 1000, 1, true, 5, 20000, 60000, NONE));
    }

    @Test
    public void anOverrideAfterTheFirstPeriodIsRaisedToTheMinimumInterval() {
        assertEquals(1000 + 900000, BackoffCalculator.calculateNextRunTime(false, 0, 0, 0, 1000, 2, true, 0, 0, 0, 5000));
        assertEquals(5000, BackoffCalculator.calculateNextRunTime(false, 0, 0, 0, 1000, 0, true, 0, 0, 0, 5000));
    }

    @Test
    public void oneTimeWorkWithAnUnknownStartNeverRuns() {
        assertEquals(NONE, BackoffCalculator.calculateNextRunTime(false, 0, 0, 0, -1, 0, false, 10, 0, 0, NONE));
        assertEquals(1010, BackoffCalculator.calculateNextRunTime(false, 0, 0, 0, 1000, 0, false, 10, 0, 0, NONE));
    }
}
