/*
 * Handles touches on the floating call bubble window. It drags the window with the finger, treats
 * a short press-and-release as a click, and on release after a move snaps the window horizontally
 * to the nearer screen edge. The press position and window origin live in Ref holders shared with
 * whoever builds this listener. dragState is cleared on each press and read on release, so the
 * release branch acts only if the flag is still false after the gesture detector has seen the
 * events.
 */
package app.bridge2;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.FloatRef;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.ranges.RangesKt;

public final class OverlayDragListener implements View.OnTouchListener {
    public final BooleanRef dragState;
    public final GestureDetector gestures;
    public final FloatRef downX;
    public final FloatRef downY;
    public final IntRef originX;
    public final VoiceCallBubble overlay;
    public final IntRef originY;
    public final CallFrameLayout handle;

    public OverlayDragListener(
            BooleanRef ref,
            GestureDetector detector,
            FloatRef floatX,
            FloatRef floatY,
            IntRef datacursorX,
            VoiceCallBubble overlay,
            IntRef datacursorY,
            CallFrameLayout callback) {
        this.dragState = ref;
        this.gestures = detector;
        this.downX = floatX;
        this.downY = floatY;
        this.originX = datacursorX;
        this.overlay = overlay;
        this.originY = datacursorY;
        this.handle = callback;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 0 is ACTION_DOWN; the flag is reset before the detector sees the press.
        if (motionEvent.getActionMasked() == 0) {
            this.dragState.element = false;
        }

        this.gestures.onTouchEvent(motionEvent);

        switch (motionEvent.getActionMasked()) {
            case 0:
                // Raw screen coordinates are used so the delta is unaffected by the window moving
                // under the finger.
                this.downX.element = motionEvent.getRawX();
                this.downY.element = motionEvent.getRawY();
                WindowManager.LayoutParams params = this.overlay.params;
                this.originX.element = params.x;
                this.originY.element = params.y;
                return true;
            case 1:
                // 1 is ACTION_UP.
                if (!this.dragState.element) {
                    float distance =
                            Math.abs(motionEvent.getRawX() - this.downX.element)
                                    + Math.abs(motionEvent.getRawY() - this.downY.element);
                    // Manhattan distance in pixels; a release 5 px right and 4 px down (9) counts
                    // as a tap.
                    if (distance < 12.0f) {
                        this.handle.performClick();
                    } else {
                        // Snap to the nearest screen edge, keeping the margin
                        Pair size = this.overlay.screenSize();
                        WindowManager.LayoutParams p = this.overlay.params;
                        int maxWidth = ((Number) size.getFirst()).intValue();
                        int currentX = p.x;
                        int viewWidth = p.width;
                        int margin = this.overlay.margin;

                        int overallCenter = (viewWidth / 2) + currentX;
                        // Example: screen width 1080, window x 700 and width 200 give a centre of
                        // 800, so the target is 1080.
                        int finalX = overallCenter < (maxWidth / 2) ? 0 : maxWidth;

                        int remainingSpace = maxWidth - viewWidth;
                        if (remainingSpace < 0) remainingSpace = 0;

                        // The margin is limited to half the free width so the clamp range below
                        // never inverts.
                        int safetyLeftMargin = RangesKt.coerceIn(margin, 0, remainingSpace / 2);
                        // Continuing the example with margin 16: free width is 880, and x =
                        // coerceIn(1080, 16, 864) = 864; y is left unchanged.
                        p.x =
                                RangesKt.coerceIn(
                                        finalX, safetyLeftMargin, remainingSpace - safetyLeftMargin);

                        try {
                            // Layout update failures are caught and discarded so touch handling
                            // carries on.
                            this.overlay.windowManager.updateViewLayout(this.handle, p);
                        } catch (Throwable t) {
                            ResultKt.createFailure(t);
                        }
                    }
                }
                return true;
            // 2 is ACTION_MOVE; the new position is the press-time origin plus the raw finger
            // delta.
            case 2:
                WindowManager.LayoutParams activeParams = this.overlay.params;
                activeParams.x =
                        (int) (this.originX.element + motionEvent.getRawX() - this.downX.element);
                activeParams.y =
                        (int) (this.originY.element + motionEvent.getRawY() - this.downY.element);
                this.overlay.updatePosition();
                try {
                    this.overlay.windowManager.updateViewLayout(this.handle, activeParams);
                } catch (Throwable t) {
                    ResultKt.createFailure(t);
                }
                return true;
            default:
                // Returning true for every action keeps the rest of the gesture coming to this
                // listener.
                return true;
        }
    }
}
