package app.bridge2;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for the bubble view. A long press sets the shared flag, then fires the view's
 * long-click.
 */
public final class ScrollState extends GestureDetector.SimpleOnGestureListener {
    public final D5.n_2 state;
    public final BubbleFrameLayout view;

    public ScrollState(D5.n_2 longPressed, BubbleFrameLayout bubbleFrameLayout) {
        this.state = longPressed;
        this.view = bubbleFrameLayout;
    }

    /**
     * Returning true claims the gesture, so the rest of the touch stream keeps arriving and a long
     * press can be detected.
     */
    public final boolean onDown(MotionEvent motionEvent) {
        D5.i_2.e(motionEvent, "e");
        return true;
    }

    public final void onLongPress(MotionEvent motionEvent) {
        D5.i_2.e(motionEvent, "e");
        // The flag is set before performLongClick, so long-click listeners already see it as true.
        this.state.k = true;
        this.view.performLongClick();
    }
}
