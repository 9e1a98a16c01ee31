package app.bridge2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.task.RunnableTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Root view of the music mini-player window. A finger that moves past the touch slop drags the
 * window: the children's press is cancelled, so no button or tap fires, and each move reports
 * the offset since the last one. Taps pass through to the children and to the root's own click
 * listener.
 */
public final class SwipeDismissLayout extends FrameLayout {
    /** Every touch-down, before the children see it. */
    public final Function0<Unit> onDown;
    /** Each move of a drag, with the offset in pixels since the previous one. */
    public final Function2<Integer, Integer, Unit> onMove;
    /** A drag ends with the finger lifted. */
    public final Function0<Unit> onRelease;
    /** A drag is cancelled by the system; run after the current event (RunnableTask kind 9). */
    public final Function0<Unit> onCancel;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean moving;

    public SwipeDismissLayout(
            Context context,
            Function0<Unit> onDown,
            Function2<Integer, Integer, Unit> onMove,
            Function0<Unit> onRelease,
            Function0<Unit> onCancel) {
        super(context);
        this.onDown = onDown;
        this.onMove = onMove;
        this.onRelease = onRelease;
        this.onCancel = onCancel;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the window moves under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                moving = false;
                onDown.invoke();
                break;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                if (!moving) {
                    if (Math.abs(dx) + Math.abs(dy) < touchSlop) break;
                    moving = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                lastX += dx;
                lastY += dy;
                onMove.invoke(dx, dy);
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (moving) {
                    moving = false;
                    onRelease.invoke();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (moving) {
                    moving = false;
                    post(new RunnableTask(9, this));
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
