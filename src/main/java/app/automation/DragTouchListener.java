package app.automation;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import kotlin.ResultKt;
import kotlin.jvm.internal.Ref;

public final class DragTouchListener implements View.OnTouchListener {
    public final Ref.IntRef viewStartX;
    public final TogetherPlayAccessibilityService service;
    public final Ref.FloatRef downRawX;
    public final Ref.IntRef viewStartY;
    public final Ref.BooleanRef dragState;
    public final Ref.FloatRef downRawY;
    public final int touchSlop;

    public DragTouchListener(TogetherPlayAccessibilityService service, Ref.FloatRef downRawX, Ref.FloatRef downRawY, Ref.IntRef viewStartX, Ref.IntRef viewStartY, Ref.BooleanRef dragState, int touchSlop) {
        this.service = service;
        this.downRawX = downRawX;
        this.downRawY = downRawY;
        this.viewStartX = viewStartX;
        this.viewStartY = viewStartY;
        this.dragState = dragState;
        this.touchSlop = touchSlop;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Ref.BooleanRef dragState = this.dragState;
        TogetherPlayAccessibilityService service = this.service;
        Ref.FloatRef downRawX = this.downRawX;
        Ref.FloatRef downRawY = this.downRawY;
        Ref.IntRef viewStartX = this.viewStartX;
        Ref.IntRef viewStartY = this.viewStartY;
        WindowManager.LayoutParams layoutParams = service.overlayParams;
        if (layoutParams != null) {
            switch (event.getActionMasked()) {
                case 0:
                    downRawX.element = event.getRawX();
                    downRawY.element = event.getRawY();
                    viewStartX.element = layoutParams.x;
                    viewStartY.element = layoutParams.y;
                    dragState.element = false;
                    break;
                case 1:
                case 3:
                    if (dragState.element) {
                        service.clampOverlayX(layoutParams);
                        try {
                            service.getSystemService(WindowManager.class).updateViewLayout(service.overlayRoot, layoutParams);
                        } catch (Throwable throwable) {
                            ResultKt.createFailure(throwable);
                        }
                        boolean z = service.getResources().getConfiguration().orientation != 2;
                        service.getSharedPreferences("together_play_overlay", 0).edit().putInt(z ? "portrait_x" : "landscape_x", layoutParams.x).putInt(z ? "portrait_y" : "landscape_y", layoutParams.y).apply();
                        break;
                    }
                    if (event.getActionMasked() == 1) {
                        boolean bl = service.expanded;
                        service.setExpanded(bl ^ true);
                    }
                    break;
                case 2:
                    if (!dragState.element && (Math.abs(event.getRawX() - downRawX.element) > (float)this.touchSlop || Math.abs(event.getRawY() - downRawY.element) > (float)this.touchSlop)) {
                        dragState.element = true;
                    }
                    if (dragState.element) {
                        float f = (float)viewStartX.element;
                        layoutParams.x = kotlin.ranges.RangesKt.coerceIn(kotlin.math.MathKt.roundToInt(event.getRawX() + f - downRawX.element), 0, Math.max(0, service.getResources().getDisplayMetrics().widthPixels - service.dp(48)));
                        layoutParams.y = kotlin.ranges.RangesKt.coerceIn(kotlin.math.MathKt.roundToInt((float)viewStartY.element + event.getRawY() - downRawY.element), service.dp(24), Math.max(service.dp(24), service.getResources().getDisplayMetrics().heightPixels - service.dp(96)));
                        try {
                            service.getSystemService(WindowManager.class).updateViewLayout(service.overlayRoot, layoutParams);
                        } catch (Throwable throwable) {
                            ResultKt.createFailure(throwable);
                        }
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;
    }
}
