package app.screen.dispatch;

import android.os.Handler;

import io.flutter.plugin.common.EventChannel;

/**
 * Hands a recording's streamed bytes to the Dart side: tasks are posted on its handler, and
 * CallbackTask kind 15 calls {@link #sendBytes} there.
 */
public final class Dispatcher {
    /** A {@link Handler}; callers cast it. */
    public final Object handler;
    /** The stream's sink while Dart listens; null otherwise. */
    public EventChannel.EventSink sink;

    public Dispatcher(Handler handler) {
        this.handler = handler;
    }

    /** The body of CallbackTask kind 15: one encoded chunk goes to the listening sink. */
    public void sendBytes(Object bytes) {
        EventChannel.EventSink target = sink;
        if (target != null) {
            target.success(bytes);
        }
    }
}
