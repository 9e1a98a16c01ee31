// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger. The real one carries encoded bytes; this
// one carries the decoded method calls and replies between the native side and the Dart side as objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A queue whose handlers run off the platform thread. */
    interface TaskQueue {}

    TaskQueue makeBackgroundTaskQueue();

    /** Sets (or, with null, clears) what answers the Dart side's calls on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler, TaskQueue taskQueue);

    /** A message from the native side to the Dart side; reply may be null. */
    void send(String channel, String method, Object arguments, MethodChannel.Result reply);
}
