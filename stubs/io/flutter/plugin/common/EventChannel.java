// Stand-in for Flutter's io.flutter.plugin.common.EventChannel. As in Flutter, the Dart side starts and
// stops a stream with the calls "listen" and "cancel" on the channel; events reach the Dart side as
// messages named "event", "error" and "endOfStream". A listen while a stream is active cancels that
// stream first; a cancel with no active stream is answered with an error.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null, null);
            return;
        }
        EventSink sink = new EventSink() {
            @Override public void success(Object event) {
                messenger.send(name, "event", event, null);
            }

            @Override public void error(String errorCode, String errorMessage, Object errorDetails) {
                java.util.Map<String, Object> error = new java.util.LinkedHashMap<>();
                error.put("code", errorCode);
                error.put("message", errorMessage);
                error.put("details", errorDetails);
                messenger.send(name, "error", error, null);
            }

            @Override public void endOfStream() {
                messenger.send(name, "endOfStream", null, null);
            }
        };
        boolean[] active = {false};
        messenger.setMessageHandler(name, (call, result) -> {
            if ("listen".equals(call.method)) {
                if (active[0]) handler.onCancel(null);
                active[0] = true;
                handler.onListen(call.arguments, sink);
                result.success(null);
            } else if ("cancel".equals(call.method)) {
                if (!active[0]) {
                    result.error("error", "No active stream to cancel", null);
                    return;
                }
                active[0] = false;
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        }, null);
    }
}
