/*
 * Accumulates, per id, how much of a closed interval falls inside a reporting window. The
 * interval's start comes from startTimes and is removed from it when the interval closes.
 */
package app.input;

import java.util.HashMap;

public abstract class TimeOverlapTracker {
   // UsageStatsPlugin's name for accumulateOverlap.
   public static void accumulateForegroundInterval(HashMap startTimes, long windowStart, long windowEnd, HashMap totals, String id, long endTime) {
      accumulateOverlap(startTimes, windowStart, windowEnd, totals, id, endTime);
   }

   // Adds the part of [start, endTime] that lies inside [windowStart, windowEnd] to the total for id.
   public static final void accumulateOverlap(HashMap startTimes, long windowStart, long windowEnd, HashMap totals, String id, long endTime) {
      // The start is removed even when nothing is added, so a second call for the same id without
      // a fresh start does nothing.
      Long startTime = (Long)startTimes.remove(id);
      if (startTime != null) {
         long start = startTime;
         if (endTime >= windowStart && start < windowEnd) {
            long overlapStart = Math.max(start, windowStart);
            long overlapEnd = Math.min(endTime, windowEnd);
            if (overlapEnd >= overlapStart) {
               Long previous = (Long)totals.get(id);
               long currentTotal;
               if (previous != null) {
                  currentTotal = previous;
               } else {
                  currentTotal = 0L;
               }

               // Example: with window [100, 200], start 50 and endTime 150, the overlap is [100,
               // 150] and 50 is added; an interval ending exactly at windowStart adds 0 but still
               // creates the id's entry.
               totals.put(id, overlapEnd - overlapStart + currentTotal);
            }

         }
      }
   }
}
