package app.text;

import app.bridge2.FloatingPlayerOverlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A callback whose behaviour the kind picks. Kind 3: a touch-down on the music mini-player, which
 * starts a new gesture, so the window is not being dragged and a tap may expand it.
 */
public final class ModeCallback implements Function0<Unit> {
    public final int kind;
    public final Object owner;

    public ModeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 3:
                ((FloatingPlayerOverlay) owner).dragging = false;
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
