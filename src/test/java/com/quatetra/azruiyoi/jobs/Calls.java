package com.quatetra.azruiyoi.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;

/** A Dart-side call whose answer waits on main-looper delays (coroutine delay, postDelayed): the clock moves on. */
final class Calls {
    static final String CAPABILITY = "com.quatetra.azruiyoi/capability";

    private Calls() {}

    static DartExecutor.Reply call(AppHarness app, String channel, String method, Object arguments) {
        DartExecutor.Reply reply = app.dart.dartCall(channel, method, arguments);
        long deadline = System.currentTimeMillis() + 8_000;
        while (!reply.done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (!reply.done) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return reply;
    }
}
