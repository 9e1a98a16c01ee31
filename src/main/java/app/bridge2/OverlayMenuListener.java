/*
 * On a long press of the call bubble, shows a system-overlay dialog titled "call control" with
 * items for returning to the call, mute or unmute, and hanging up; DialogClickListener handles the
 * choice. Only one menu shows at a time, because the dialog is stored on the bubble after it shows
 * and cleared on dismiss.
 */
package app.bridge2;

import android.app.AlertDialog;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.quatetra.azruiyoi.VoiceCallService;

import kotlin.ResultKt;

public final class OverlayMenuListener implements View.OnLongClickListener {
    public final VoiceCallBubble overlay;

    public OverlayMenuListener(VoiceCallBubble overlay) {
        this.overlay = overlay;
    }

    @Override
    public final boolean onLongClick(View view) {
        VoiceCallService context = overlay.service;
        // Skips when a menu is already open or overlay permission is missing.
        if (overlay.dialog == null && Settings.canDrawOverlays(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    context, android.R.style.Theme_Material_Light_Dialog_Alert);
            // The second label reads "unmute" when overlay.dragging is true.
            String[] items = {"返回通话", overlay.dragging ? "取消静音" : "静音", "挂断"};
            AlertDialog dialog = builder.setTitle("通话控制")
                    .setItems(items, new DialogClickListener(1, overlay))
                    .create();
            Window window = dialog.getWindow();
            if (window != null) {
                // 2038 is TYPE_APPLICATION_OVERLAY, which lets the dialog appear from a service
                // context.
                window.setType(2038);
            }
            dialog.setOnDismissListener(new OverlayDismissListener(overlay));
            try {
                dialog.show();
                // The dialog is stored only if show succeeds; a failure to show is swallowed.
                overlay.dialog = dialog;
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
        return true;
    }
}
