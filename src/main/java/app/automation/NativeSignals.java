package app.automation;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signals from the native side (capture, overlay, target checks) to the capability event stream.
 * listener is set while Dart listens; a signal sent without one is dropped.
 */
public final class NativeSignals {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile EventChannel.EventSink listener;

    private NativeSignals() {
    }

    /** Callable from any thread: the sink is only used on the main thread, read when the post runs. */
    public static void dispatchSignal(String event, String sessionId, Map payload) {
        final Map<String, Object> signal = new LinkedHashMap<>();
        signal.put("event", event);
        signal.put("sessionId", sessionId);
        signal.put("payload", payload);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventChannel.EventSink sink = listener;
                if (sink != null) {
                    sink.success(signal);
                }
            }
        });
    }
}
