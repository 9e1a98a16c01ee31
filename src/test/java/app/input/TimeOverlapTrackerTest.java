package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.junit.Test;

public class TimeOverlapTrackerTest {
    @Test
    public void addsOnlyTheOverlapWithTheWindowAndConsumesTheStart() {
        HashMap<String, Long> starts = new HashMap<>();
        HashMap<String, Long> totals = new HashMap<>();
        starts.put("app", 5L);
        TimeOverlapTracker.accumulateOverlap(starts, 10, 15, totals, "app", 20);
        assertEquals(Long.valueOf(5), totals.get("app"));
        TimeOverlapTracker.accumulateOverlap(starts, 10, 15, totals, "app", 20);
        assertEquals(Long.valueOf(5), totals.get("app"));
        starts.put("app", 11L);
        TimeOverlapTracker.accumulateOverlap(starts, 10, 15, totals, "app", 13);
        assertEquals(Long.valueOf(7), totals.get("app"));
    }

    @Test
    public void sessionsOutsideTheWindowAddNothing() {
        HashMap<String, Long> starts = new HashMap<>();
        HashMap<String, Long> totals = new HashMap<>();
        starts.put("early", 1L);
        starts.put("late", 15L);
        TimeOverlapTracker.accumulateOverlap(starts, 10, 15, totals, "early", 9);
        TimeOverlapTracker.accumulateOverlap(starts, 10, 15, totals, "late", 30);
        assertFalse(totals.containsKey("early") || totals.containsKey("late"));
    }
}
