package app.bridge2;

import android.app.Activity;

import d5.s_2;

public final class ActivityState {
    public final Activity activity;
    public s_2 holder;
    /**
     * Starts at 9; nothing in this class changes it.
     */
    public int retryCount = 9;

    public ActivityState(Activity act) {
        this.activity = act;
    }
}
