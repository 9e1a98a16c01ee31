// Stand-in for the Flutter workmanager plugin's dev.fluttercommunity.workmanager.BackgroundWorker
// (a Flutter plugin no registry serves). As the plugin does, it starts a headless engine, runs the
// Dart callback dispatcher stored by `initialize`, and asks the Dart side over the background
// channel to run the task ("onResultSend" with the task name and input); the Dart answer true is
// success, false a retry, anything else a failure. There is no Dart VM here: the engine stand-in's
// DartExecutor plays the Dart side, so the entry point is recorded and the call is answered by the
// handler set there (none: not implemented, a failure).
package dev.fluttercommunity.workmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class BackgroundWorker extends Worker {
    public static final String PAYLOAD_KEY = "be.tramckrijte.workmanager.INPUT_DATA";
    public static final String DART_TASK_KEY = "be.tramckrijte.workmanager.DART_TASK";
    public static final String IS_IN_DEBUG_MODE_KEY = "be.tramckrijte.workmanager.IS_IN_DEBUG_MODE_KEY";
    public static final String CALLBACK_HANDLE_KEY = "be.tramckrijte.workmanager.CALLBACK_DISPATCHER_HANDLE_KEY";
    public static final String BACKGROUND_CHANNEL_NAME = "be.tramckrijte.workmanager/background_channel_work_manager";

    /** The engine the last run used (for whoever plays the Dart side). */
    public static volatile FlutterEngine lastEngine;

    public BackgroundWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        android.content.SharedPreferences prefs = context.getSharedPreferences("flutter_workmanager_plugin", 0);
        if (!prefs.contains(CALLBACK_HANDLE_KEY)) return Result.failure();
        long handle = prefs.getLong(CALLBACK_HANDLE_KEY, 0L);
        String task = getInputData().getString(DART_TASK_KEY);
        String payload = getInputData().getString(PAYLOAD_KEY);

        AtomicReference<Result> outcome = new AtomicReference<>(Result.failure());
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            FlutterEngine engine = new FlutterEngine(context);
            lastEngine = engine;
            engine.getDartExecutor().executeDartEntrypoint(
                new DartExecutor.DartEntrypoint("flutter_assets", "callbackHandle:" + handle, "callbackDispatcher"));
            MethodChannel channel = new MethodChannel(engine.getDartExecutor(), BACKGROUND_CHANNEL_NAME);
            Map<String, Object> arguments = new HashMap<>();
            arguments.put(DART_TASK_KEY, task);
            arguments.put(PAYLOAD_KEY, payload);
            channel.invokeMethod("onResultSend", arguments, new MethodChannel.Result() {
                @Override public void success(Object result) {
                    finish(Boolean.TRUE.equals(result) ? Result.success() : Result.retry());
                }

                @Override public void error(String code, String message, Object details) {
                    finish(Result.failure());
                }

                @Override public void notImplemented() {
                    finish(Result.failure());
                }

                private void finish(Result result) {
                    outcome.set(result);
                    engine.destroy();
                    done.countDown();
                }
            });
        });
        try {
            if (!done.await(10, TimeUnit.MINUTES)) return Result.retry();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Result.retry();
        }
        return outcome.get();
    }
}
