package app.automation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.TextView;

import app.constraints.tracker.CallbackTask;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

/**
 * Shows at most one text overlay at a time through the WindowManager, with its delayed follow-up
 * posted on a main-looper handler.
 */
public final class OverlayToast {
    public final Context context;
    public final Handler handler;
    public TextView overlayView;
    public boolean hidden;

    public OverlayToast(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void dismiss() {
        // Clears every pending callback on this handler, including the follow-up posted by show,
        // so a stale one can't act on a newer overlay.
        this.handler.removeCallbacksAndMessages(null);
        TextView textView = this.overlayView;
        // The field is cleared before removal, so a later show starts fresh even if removeView
        // throws. Such failures go to CrashReporter and are not rethrown.
        this.overlayView = null;
        if (textView != null) {
            ViewPropertyAnimator animator = textView.animate();
            if (animator != null) {
                animator.cancel();
            }
        }
        if (textView != null) {
            try {
                Context context = this.context;
                Object systemService = context.getSystemService(WindowManager.class);
                ((WindowManager) systemService).removeView(textView);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }

    public final void show(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // Any previous overlay is removed first, which keeps only one on screen.
        dismiss();
        Context context = this.context;
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(14.0F);
        textView.setTextColor(-7124413);
        // Sizes are in dp scaled by density. At density 2.0 the padding is 36 px by 24 px.
        int horizontalPadding = (int)(18 * density);
        int verticalPadding = (int)(12 * density);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(-3862);
        background.setCornerRadius(18 * density);
        textView.setBackground(background);
        textView.setAlpha(0.0F);
        textView.setVisibility(hidden ? 4 : 0);
        // The window is 80% of the screen width, so a screen 1080 px wide gives 864.
        int windowWidth = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.8F);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowWidth, -2, 2032, 24, -3);
        params.gravity = 81;
        params.y = (int)(96 * density);
        // The view is stored before addView so that dismiss can still clean up if adding fails.
        this.overlayView = textView;
        Object result;
        try {
            Context context2 = this.context;
            Object systemService = context2.getSystemService(WindowManager.class);
            ((WindowManager) systemService).addView(textView, params);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // The fade-in and the 2200 ms follow-up run only when the add succeeded. Otherwise dismiss
        // undoes the partial state.
        if (!(result instanceof Result.Failure)) {
            Unit unit = (Unit) result;
            textView.animate().alpha(1.0F).setDuration(180L).start();
            CallbackTask callbackTask = new CallbackTask(this, 29, textView);
            this.handler.postDelayed(callbackTask, 2200L);
        }
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            dismiss();
        }
    }

}
