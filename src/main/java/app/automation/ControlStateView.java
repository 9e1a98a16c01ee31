/*
 * Draws a small circular status ring for an accessibility overlay and keeps its spoken description
 * in step with the current control state. setControlState stores the state, picks one of three
 * content descriptions and asks for a redraw. onDraw picks one of three colors from the same state
 * groups. While the assistant is in control or observing, the ring is a 280° arc that spins and
 * redraws itself. In any other state it is a still, full circle.
 */
package app.automation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.widget.ImageView;

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService;

import java.util.Arrays;
import java.util.Objects;

public final class ControlStateView extends ImageView {
    /**
     * Shared by every draw. Only its color changes per frame; the width, style and cap are set
     * once in the constructor.
     */
    public final Paint strokePaint;
    public String controlState = "preparing";

    public ControlStateView(TogetherPlayAccessibilityService service) {
        super(service);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, converted to pixels with the screen density, so a density of 3 gives
        // a 6 px stroke.
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint = paint;
    }

    public void setControlState(String value) {
        // If the value has not changed, the method returns early, so no description is reset and
        // no redraw is requested.
        if (Objects.equals(controlState, value)) {
            return;
        }
        controlState = value;
        // The state groups here match those in onDraw, so the spoken description and the ring
        // color always describe the same state.
        setContentDescription(
                switch (value) {
                    case "assistant_control", "observing" -> "助手正在控制，点击展开";
                    case "blocked", "interrupted", "needs_attention" -> "操作受阻，点击查看";
                    default -> "控制已暂停或正在准备，点击展开";
                });
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The running states are assistant_control and observing. They spin the ring and keep the
        // redraw loop alive.
        boolean running = "assistant_control".equals(controlState) || "observing".equals(controlState);
        int color =
                running
                        ? 0xFF559B70
                        : Arrays.asList("blocked", "interrupted", "needs_attention")
                                        .contains(controlState)
                                ? 0xFFC86960
                                : 0xFFBE9A4E;
        strokePaint.setColor(color);
        // Half the stroke width is taken off each edge of the arc's bounds, so the stroke is not
        // clipped at the view's edges.
        float inset = strokePaint.getStrokeWidth() / 2f;
        // 处理画布圆周进度。
        float start =
                running
                        ? ((SystemClock.uptimeMillis() % 1_800) / 5f)
                        : -90f;
        // 绘制画布圆周进度。
        canvas.drawArc(
                inset,
                inset,
                getWidth() - inset,
                getHeight() - inset,
                start,
                running ? 280f : 360f,
                false,
                strokePaint);
        // About 31 frames per second are scheduled, but only while running and shown. Leaving
        // those states, or hiding the view, ends the loop after the next draw.
        if (running && isShown()) {
            postInvalidateDelayed(32);
        }
    }
}
