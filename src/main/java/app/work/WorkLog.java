package app.work;

import android.util.Log;

/** WorkManager's logger: messages below the minimum level are dropped (info by default). */
public final class WorkLog {
    private static final WorkLog INSTANCE = new WorkLog(Log.INFO);

    public final int minimumLevel;

    public WorkLog(int minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    public static WorkLog get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        if (minimumLevel <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public void error(String tag, String message) {
        if (minimumLevel <= Log.ERROR) {
            Log.e(tag, message);
        }
    }
}
