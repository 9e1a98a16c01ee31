package clock;

import android.os.SystemClock;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * A kind class of clocks: kind 10 reads the monotonic clock (milliseconds since boot), any other
 * kind the wall clock.
 */
public final class IndexedClock implements Clock {
    public final int kind;

    public IndexedClock(int kind) {
        this.kind = kind;
    }

    @Override
    public long getTime() {
        return kind == 10 ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
    }
}
