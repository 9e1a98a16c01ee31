package app.diagnostics;

import android.app.Activity;

import app.callback.Replier;
import app.channel.TaskRunnable;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Answers runtimeDiagnosticsSnapshot: the activity facts gathered on the main thread (base) plus
 * the collected snapshot, delivered on the UI thread (TaskRunnable kind 10).
 */
public final class DiagnosticsCallback implements Replier {
    public final Activity activity;
    public final MethodChannel.Result result;
    public final Map base;

    public DiagnosticsCallback(Activity activity, MethodChannel.Result result, Map base) {
        this.activity = activity;
        this.result = result;
        this.base = base;
    }

    public final void deliver(Map snapshot) {
        reply(snapshot);
    }

    @Override
    public final void reply(Map snapshot) {
        activity.runOnUiThread(new TaskRunnable(result, base, snapshot, 10));
    }
}
