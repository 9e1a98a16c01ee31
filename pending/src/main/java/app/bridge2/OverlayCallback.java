package app.bridge2;

import android.view.WindowManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Drag callbacks of the music mini-player's SwipeDismissLayout. Kind 1 moves the window by an
 * offset, kind 2 ends a drag at the nearer screen side, kind 3 puts a cancelled drag back on its
 * side.
 */
public final class OverlayCallback implements Function0<Unit>, Function2<Integer, Integer, Unit> {
    public final FloatingPlayerOverlay overlay;
    public final int kind;

    public OverlayCallback(FloatingPlayerOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Integer dx, Integer dy) {
        if (kind == 1) {
            // While dragged the window follows the finger freely; dragging also keeps the release
            // from counting as a tap.
            overlay.dragging = true;
            overlay.setAttached(false);
            WindowManager.LayoutParams params = overlay.layoutParams;
            params.x += dx;
            params.y += dy;
            overlay.refreshPosition();
        }
        return Unit.INSTANCE;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 2: {
                // The side is chosen by the window's centre.
                WindowManager.LayoutParams params = overlay.layoutParams;
                int screenWidth = overlay.getScreenSize().getFirst();
                overlay.setSnapLeft(params.x + params.width / 2 < screenWidth / 2);
                overlay.setAttached(true);
                overlay.refreshPosition();
                break;
            }
            case 3:
                overlay.setAttached(true);
                overlay.refreshPosition();
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
