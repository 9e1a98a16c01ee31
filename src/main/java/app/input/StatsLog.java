package app.input;

import android.util.Log;

/**
 * Where TimingStats reports each window of 50 samples.
 */
public final class StatsLog {

    public static int reports;

    private StatsLog() {
    }

    public static void report() {
        reports++;
        Log.d("TimingStats", "timing window " + reports);
    }
}
