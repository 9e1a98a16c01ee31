package app.text;

import app.bridge2.FloatingPlayerOverlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A callback whose behaviour the kind picks. Kind 3: the drag mode of the music mini-player.
 * While dragged the window follows the finger instead of sitting on a screen side, and the release
 * does not count as a tap; a new touch clears the mode, so a tap expands the player again.
 */
public final class ModeCallback implements Function1<Boolean, Unit> {
    public final int kind;
    public final Object owner;

    public ModeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Unit invoke(Boolean mode) {
        switch (kind) {
            case 3: {
                FloatingPlayerOverlay overlay = (FloatingPlayerOverlay) owner;
                overlay.dragging = mode;
                if (mode) overlay.attached = false;
                break;
            }
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
