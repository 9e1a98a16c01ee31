/*
 * Click handler for one floating player action. When enabled, it passes its action key and the
 * item's identity to the overlay's callbacks; a disabled listener ignores every click.
 */
package app.bridge2;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final boolean enabled;
    public final FloatingPlayerOverlay owner;
    public final String key;
    public final MusicOverlayState item;

    public ActionClickListener(boolean enabled, FloatingPlayerOverlay owner, String key, MusicOverlayState item) {
        this.enabled = enabled;
        this.owner = owner;
        this.key = key;
        this.item = item;
    }

    @Override
    public final void onClick(View ignored) {
        // The flag is fixed at construction, so a disabled action stays inert for the life of this
        // listener.
        if (this.enabled) {
            owner.callbacks.invoke(key, item.identity);
        }
    }
}
