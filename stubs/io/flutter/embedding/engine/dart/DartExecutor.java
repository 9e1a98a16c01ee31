// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor. There is no Dart VM here: this class
// plays the Dart side. The native side's channel handlers register on it; dartCall(...) sends a call from
// the Dart side and hands back the handler's reply; every message the native side sends towards Dart (a
// method call, an event, an entry point to run) is kept in order and passed to the listener, if one is set.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class DartExecutor implements BinaryMessenger {
    /** The Dart function an engine runs: library and function inside the app bundle. */
    public static final class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointLibrary;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointLibrary, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointLibrary = dartEntrypointLibrary;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    /** A message from the native side to the Dart side. */
    public static final class Message {
        public final String channel;
        public final String method;
        public final Object arguments;

        Message(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override public String toString() {
            return channel + " " + method + " " + arguments;
        }
    }

    /** The native side's answer to one Dart-side call; done once the handler has replied. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        /** "success", "error", "notImplemented", or "missingPlugin" when nothing handles the channel. */
        public volatile String kind;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;

        private synchronized void finish(String kind, Object value, String code, String message) {
            if (done) throw new IllegalStateException("Reply already submitted");
            this.kind = kind;
            this.value = value;
            this.errorCode = code;
            this.errorMessage = message;
            done = true;
        }

        @Override public void success(Object result) {
            finish("success", result, null, null);
        }

        @Override public void error(String errorCode, String errorMessage, Object errorDetails) {
            finish("error", errorDetails, errorCode, errorMessage);
        }

        @Override public void notImplemented() {
            finish("notImplemented", null, null, null);
        }

        @Override public String toString() {
            if ("error".equals(kind)) return "error " + errorCode + " " + errorMessage + " " + value;
            return "success".equals(kind) ? "success " + value : String.valueOf(kind);
        }
    }

    private static final class Registration {
        final MethodChannel.MethodCallHandler handler;
        final TaskQueue queue;

        Registration(MethodChannel.MethodCallHandler handler, TaskQueue queue) {
            this.handler = handler;
            this.queue = queue;
        }
    }

    private static final class BackgroundQueue implements TaskQueue {
        final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "dart-task-queue");
            thread.setDaemon(true);
            return thread;
        });
    }

    private final Map<String, Registration> handlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private final List<Message> toDart = new ArrayList<>();
    private volatile Consumer<Message> listener;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        record(new Message("entrypoint", entrypoint.dartEntrypointFunctionName, entrypoint.dartEntrypointLibrary));
    }

    @Override public TaskQueue makeBackgroundTaskQueue() {
        return new BackgroundQueue();
    }

    @Override public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, new Registration(handler, taskQueue));
    }

    @Override public void send(String channel, String method, Object arguments, MethodChannel.Result reply) {
        record(new Message(channel, method, arguments));
        if (reply == null) return;
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        if (dart == null) reply.notImplemented();
        else dart.onMethodCall(new MethodCall(method, arguments), reply);
    }

    private void record(Message message) {
        synchronized (toDart) {
            toDart.add(message);
        }
        Consumer<Message> current = listener;
        if (current != null) current.accept(message);
    }

    // ---- the Dart side ----

    /** A call from the Dart side; the handler runs on the platform thread, or on its background queue. */
    public Reply dartCall(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        Registration registration = handlers.get(channel);
        if (registration == null) {
            reply.finish("missingPlugin", null, null, "No implementation found for method " + method + " on channel " + channel);
            return reply;
        }
        MethodCall call = new MethodCall(method, arguments);
        Runnable run = () -> {
            try {
                registration.handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                if (!reply.done) reply.error("error", e.getMessage(), null);
            }
        };
        if (registration.queue instanceof BackgroundQueue) {
            ((BackgroundQueue) registration.queue).executor.execute(run);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
        return reply;
    }

    /** What the Dart side answers when the native side invokes a method on channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    /** Every message the native side has sent towards Dart, oldest first. */
    public List<Message> messagesToDart() {
        synchronized (toDart) {
            return new ArrayList<>(toDart);
        }
    }

    public void setDartListener(Consumer<Message> listener) {
        this.listener = listener;
    }
}
