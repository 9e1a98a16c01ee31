package app.bridge2;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

public final class ActivityHolder {
    public ActivityHolder(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Fixed at construction; listener is reassignable and starts null.
     */
    public final Activity activity;

    public Pair<byte[], MethodChannel.Result> listener;

    /** The image_export save parked while the storage permission is asked: (bytes, result). */
    public Pair<byte[], MethodChannel.Result> getPendingSave() {
        return listener;
    }

    public void setPendingSave(Pair<byte[], MethodChannel.Result> pending) {
        this.listener = pending;
    }
}
