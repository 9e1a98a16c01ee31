/*
 * Custom view that draws an icon centred horizontally with a fixed line of text below it. Icon
 * size, text size and gap are each capped both by a density-based constant and by a fraction of
 * the view's width or height. Icon, gap and text are then centred vertically as one block.
 */
package app.monitor;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class OverlayTextView extends View {
    public OverlayTextView(
        OverlayRuleController controller,
        Paint textPaint,
        Drawable icon,
        AccessibilityService service
    ) {
        super(service);
        this.state = controller;
        this.textPaint = textPaint;
        this.icon = icon;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Context ctx = state.service;
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        // Nothing is drawn until layout has given the view a positive width and height.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        float density = ctx.getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // The icon side is the smallest of 64 dp (truncated to whole pixels), 32% of the width and
        // 42% of the height. At density 2 in a 1000×2000 view that is min(128, 320, 840) = 128.
        float iconSize = Math.min((int) (64 * density), Math.min(getWidth() * 0.32f, getHeight() * 0.42f));
        float textSize = Math.min(scaledDensity * 16f, getHeight() * 0.12f);
        Paint paint = textPaint;
        paint.setTextSize(textSize);
        float textWidth = paint.measureText("该应用已被禁用");
        // Text wider than 84% of the width is scaled down proportionally. A 1000 px line in a 600
        // px view, whose limit is 504, gets its size multiplied by 0.504.
        if (textWidth > getWidth() * 0.84f) {
            paint.setTextSize(getWidth() * 0.84f / textWidth * paint.getTextSize());
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float gap = Math.min((int) (16 * density), getHeight() * 0.08f);
        // With height 2000, icon 128, gap 32 and text height 40, the block starts at (2000 − 200)
        // / 2 = 900.
        float contentTop = (getHeight() - iconSize - gap - textHeight) / 2f;
        float iconLeft = (getWidth() - iconSize) / 2f;
        float iconRight = iconLeft + iconSize;
        float iconBottom = contentTop + iconSize;
        icon.setBounds((int) iconLeft, (int) contentTop, (int) iconRight, (int) iconBottom);
        icon.draw(canvas);
        // Ascent is negative, so subtracting it puts the baseline one ascent below the top of the
        // text area. x is the horizontal middle of the view.
        canvas.drawText("该应用已被禁用", getWidth() / 2f, iconBottom + gap - fm.ascent, paint);
    }

    /**
     * state — 所属 OverlayRuleController（读取其服务的显示密度）。
     * textPaint — 文字画笔。
     * icon — 图标 drawable。
     */
    public final OverlayRuleController state;
    public final Paint textPaint;
    public final Drawable icon;
}
