package app.bridge2;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.task.RunnableTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Root view of the music mini-player window. A finger that moves past the touch slop drags the
 * window: the children's press is cancelled, so neither a button nor the tap on the player fires.
 * A touch outside the window (the window watches outside touches) dismisses the expanded panel.
 */
public final class SwipeDismissLayout extends FrameLayout {
    /** false when a touch starts, true once it turns into a drag. */
    public final Function1<Boolean, Unit> onDragMode;
    /** A drag ends: the window goes to the nearer screen side. */
    public final Function0<Unit> onRelease;
    /** The configuration (orientation, font scale) changed: the view is rebuilt. */
    public final Function0<Unit> onConfigurationChange;
    /** A touch outside the window; run after the current event (RunnableTask kind 9). */
    public final Function0<Unit> onCancel;
    private final WindowManager windowManager;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean moving;

    public SwipeDismissLayout(
            Context context,
            Function1<Boolean, Unit> onDragMode,
            Function0<Unit> onRelease,
            Function0<Unit> onConfigurationChange,
            Function0<Unit> onCancel) {
        super(context);
        this.onDragMode = onDragMode;
        this.onRelease = onRelease;
        this.onConfigurationChange = onConfigurationChange;
        this.onCancel = onCancel;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_OUTSIDE:
                // The panel is rebuilt by onCancel, which must not happen inside this dispatch.
                post(new RunnableTask(9, this));
                return false;
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, because the window moves under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                moving = false;
                onDragMode.invoke(false);
                break;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                if (!moving) {
                    if (Math.abs(dx) + Math.abs(dy) < touchSlop) break;
                    moving = true;
                    onDragMode.invoke(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                lastX += dx;
                lastY += dy;
                // The root of a window holds the window's own layout params.
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                params.x += dx;
                params.y += dy;
                try {
                    windowManager.updateViewLayout(this, params);
                } catch (RuntimeException e) {
                    // One failed move does not end the drag; the release places the window again.
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moving) {
                    moving = false;
                    onRelease.invoke();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigurationChange.invoke();
    }
}
