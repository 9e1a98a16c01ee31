package app.bridge2;

import android.app.Activity;

import kotlin.Pair;

public final class ActivityHolder {
    public ActivityHolder(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Fixed at construction; listener is reassignable and starts null.
     */
    public final Activity activity;

    public Pair listener;

    /** The image_export save parked while the storage permission is asked: (bytes, result). */
    public Pair getPendingSave() {
        return listener;
    }

    public void setPendingSave(Pair pending) {
        this.listener = pending;
    }
}
