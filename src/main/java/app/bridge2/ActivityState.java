/*
 * Pairs an activity with a pending channel result holder and a retry counter that starts at 9.
 */
package app.bridge2;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

public final class ActivityState {
    public final Activity activity;
    public MethodChannel.Result holder;
    public int retryCount = 9;

    public ActivityState(Activity act) {
        this.activity = act;
    }
}
