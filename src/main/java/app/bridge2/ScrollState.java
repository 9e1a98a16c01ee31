/*
 * Gesture listener for the call bubble view that turns a long press into a shared true flag plus a
 * performLongClick on the bubble.
 */
package app.bridge2;

import android.view.GestureDetector;
import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ScrollState extends GestureDetector.SimpleOnGestureListener {
    public final Ref.BooleanRef state;
    public final BubbleFrameLayout view;

    public ScrollState(Ref.BooleanRef longPressed, BubbleFrameLayout bubbleFrameLayout) {
        this.state = longPressed;
        this.view = bubbleFrameLayout;
    }

    public final boolean onDown(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        // Returning true claims the gesture at its down event, which GestureDetector needs before
        // it will deliver the later long-press callback.
        return true;
    }

    public final void onLongPress(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        // The flag is set before the long click fires, so code reading the shared flag during that
        // click already sees true.
        this.state.element = true;
        this.view.performLongClick();
    }
}
