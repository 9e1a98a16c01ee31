/*
 * Finishes the HealthPermissionsRationaleActivity it was given whenever the dialog it listens to
 * is cancelled.
 */
package app.bridge2;

import android.content.DialogInterface;

import com.quatetra.azruiyoi.HealthPermissionsRationaleActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final HealthPermissionsRationaleActivity activity;

    public DialogCancelListener(final HealthPermissionsRationaleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.activity.finish();
    }
}
