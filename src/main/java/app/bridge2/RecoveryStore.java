/*
 * Shared singleton with two jobs: it records the outcome of a recovery action in preferences, and
 * it is the event-stream handler that publishes CameraBridge's current camera session state to a
 * new listener.
 */
package app.bridge2;

import android.content.SharedPreferences;

import com.quatetra.azruiyoi.AppRecoveryActivity;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public final class RecoveryStore implements StreamHandler {
    public static final RecoveryStore instance = new RecoveryStore();

    public synchronized void saveResult(
            AppRecoveryActivity context, String action, String result, String detail) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("azruiyoi_app_recovery", 0)
                        .edit()
                        .putString("action", action)
                        .putString("result", result)
                        .putLong("timestamp_ms", System.currentTimeMillis());
        // A null detail removes any earlier value so a stale detail is not read alongside a new
        // result.
        if (detail == null) {
            editor.remove("detail");
        } else {
            editor.putString("detail", detail);
        }
        editor.commit();
    }

    @Override
    public void onCancel(Object obj) {
        CameraBridge.methodChannel = null;
    }

    @Override
    public void onListen(Object arguments, EventSink sink) {
        CameraBridge.methodChannel = sink;
        CameraController session = CameraBridge.cameraSession;
        // A new listener gets the current session map at once, or null when there is no session.
        sink.success(session != null ? session.toEventMap(null) : null);
    }
}
