package app.automation;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import u3.z4_2;

public final class DragTouchListener implements View.OnTouchListener {
    public final D5.q_2 viewStartX;
    public final TogetherPlayAccessibilityService service;
    public final D5.p_2 downRawX;
    public final D5.q_2 viewStartY;
    public final D5.n_2 dragState;
    public final D5.p_2 downRawY;
    public final int touchSlop;

    public DragTouchListener(TogetherPlayAccessibilityService service, D5.p_2 downRawX, D5.p_2 downRawY, D5.q_2 viewStartX, D5.q_2 viewStartY, D5.n_2 dragState, int touchSlop) {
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
        D5.n_2 dragState = this.dragState;
        TogetherPlayAccessibilityService service = this.service;
        D5.p_2 downRawX = this.downRawX;
        D5.p_2 downRawY = this.downRawY;
        D5.q_2 viewStartX = this.viewStartX;
        D5.q_2 viewStartY = this.viewStartY;
        WindowManager.LayoutParams layoutParams = service.overlayParams;
        if (layoutParams != null) {
            switch (event.getActionMasked()) {
                case 0:
                    downRawX.k = event.getRawX();
                    downRawY.k = event.getRawY();
                    viewStartX.k = layoutParams.x;
                    viewStartY.k = layoutParams.y;
                    dragState.k = false;
                    break;
                case 1:
                case 3:
                    if (dragState.k) {
                        service.clampOverlayX(layoutParams);
                        try {
                            service.getSystemService(WindowManager.class).updateViewLayout(service.overlayRoot, layoutParams);
                        } catch (Throwable throwable) {
                            z4_2.a(throwable);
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
                    if (!dragState.k && (Math.abs(event.getRawX() - downRawX.k) > (float)this.touchSlop || Math.abs(event.getRawY() - downRawY.k) > (float)this.touchSlop)) {
                        dragState.k = true;
                    }
                    if (dragState.k) {
                        float f = (float)viewStartX.k;
                        layoutParams.x = app.input.L.a(t3.y_2.b(event.getRawX() + f - downRawX.k), 0, Math.max(0, service.getResources().getDisplayMetrics().widthPixels - service.dp(48)));
                        layoutParams.y = app.input.L.a(t3.y_2.b((float)viewStartY.k + event.getRawY() - downRawY.k), service.dp(24), Math.max(service.dp(24), service.getResources().getDisplayMetrics().heightPixels - service.dp(96)));
                        try {
                            service.getSystemService(WindowManager.class).updateViewLayout(service.overlayRoot, layoutParams);
                        } catch (Throwable throwable) {
                            z4_2.a(throwable);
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
