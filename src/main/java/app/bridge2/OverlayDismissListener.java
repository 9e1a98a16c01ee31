/*
 * Clears the bubble's stored dialog when that dialog closes, so a later long press can open the
 * control menu again.
 */
package app.bridge2;

import android.content.DialogInterface;

public final class OverlayDismissListener implements DialogInterface.OnDismissListener {
    public final VoiceCallBubble overlay;

    public OverlayDismissListener(VoiceCallBubble overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        overlay.dialog = null;
    }
}
