package app.media;

import android.util.Log;

/**
 * Log lines of the media code, sent to android.util.Log.
 */
public final class MediaLog {

    private MediaLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
