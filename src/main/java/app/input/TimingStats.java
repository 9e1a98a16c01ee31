/*
 * Collects duration samples in microseconds into a running count, minimum and maximum. It calls
 * StatsLog.report every 50 samples and clears the figures every 500 samples or after a gap of a
 * second or more between samples. start and close time one block of code: start stamps the clock,
 * and close records the time elapsed since then.
 */
package app.input;

import android.os.SystemClock;

import java.io.Closeable;
import java.util.HashMap;

public class TimingStats implements Closeable {
   public static final HashMap statsMap = new HashMap();
   public int count = 0;
   public long lastTime;
   public long minValue = 2147483647L;
   public long maxValue = -2147483648L;
   public long startTime;

   public TimingStats(String tag) {
   }

   @Override
   public void close() {
      long start = this.startTime;
      if (start != 0L) {
         this.recordSince(start);
      } else {
         // A startTime of zero is treated as not started.
         throw new IllegalStateException("Did you forget to call start()?");
      }
   }

   public void record(long value) {
      // Nanoseconds divided by 1000 give microseconds, so 1000000 below is one second.
      long now = SystemClock.elapsedRealtimeNanos() / 1000L;
      long lastTime = this.lastTime;
      // Starts over when no sample came in for a second.
      if (lastTime != 0L && now - lastTime >= 1000000L) {
         this.count = 0;
         this.startTime = 0L;
         this.minValue = 2147483647L;
         this.maxValue = -2147483648L;
      }

      this.lastTime = now;
      this.count++;
      this.minValue = Math.min(this.minValue, value);
      this.maxValue = Math.max(this.maxValue, value);
      if (this.count % 50 == 0) {
         StatsLog.report();
      }

      // At 500 the tenth report has just run; then every figure resets, startTime included.
      if (this.count % 500 == 0) {
         this.count = 0;
         this.startTime = 0L;
         this.minValue = 2147483647L;
         this.maxValue = -2147483648L;
      }
   }

   public void recordSince(long startTime) {
      long now = SystemClock.elapsedRealtimeNanos() / 1000L;
      this.record(now - startTime);
   }

   public void start() {
      this.startTime = SystemClock.elapsedRealtimeNanos() / 1000L;
   }
}
