/*
 * Holds the overlay-window state of a floating call bubble owned by a VoiceCallService:
 * density-scaled size and layout params, plus the views and dialog it may hold. updatePosition
 * clamps the params into the usable screen area and publishes the bubble's rectangle in the static
 * bounds and to MusicOverlay, which is told to reposition. hide undoes this in order: it dismisses
 * the dialog, detaches the camera preview from the texture surface and releases it, removes the
 * view, then clears the references and bounds. createIcon draws a one-letter bitmap the size of
 * the bubble.
 */
package app.bridge2

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import app.voicecall.BubbleOptions
import com.quatetra.azruiyoi.VoiceCallService

class VoiceCallBubble(@JvmField val service: VoiceCallService, @JvmField val options: BubbleOptions) {

    @JvmField
    val windowManager = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    var bubbleView: CallFrameLayout? = null

    var iconView: ImageView? = null

    var textureView: CameraPreviewView? = null

    @JvmField
    var dialog: AlertDialog? = null

    var visible = false

    var label: String? = null

    /**
     * BUBBLE_DP scaled by density, truncated to int; at density 2.75 this is 132 px, and margin is
     * 22 px.
     */
    val size = (BUBBLE_DP * service.resources.displayMetrics.density).toInt()

    @JvmField
    val margin = (EDGE_DP * service.resources.displayMetrics.density).toInt()

    /**
     * The application-overlay type needs overlay permission; not-focusable plus not-touch-modal
     * lets touches outside the bubble reach windows below.
     */
    @JvmField
    val params = WindowManager.LayoutParams(
        size,
        size,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
        PixelFormat.TRANSLUCENT,
    ).apply {
        gravity = Gravity.TOP or Gravity.START
        x = margin
        // The starting y is 180 raw pixels, not scaled by density, unlike x, which starts at the
        // margin.
        y = 180
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setFitInsetsTypes(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
        }
    }

    @JvmField
    var dragging = false

    /** The menu's "返回通话" goes through the same options as a tap on the bubble. */
    val controller: BubbleOptions
        get() = options

    /** The getter forms VoiceCallService and CallbackTask call; OverlayDragListener and CallClickAction read the fields. */
    fun getParams(): WindowManager.LayoutParams = params

    fun getWindowManager(): WindowManager = windowManager

    fun getOptions(): BubbleOptions = options

    /**
     * On R and later the width and height exclude system-bar and cutout insets, even hidden ones,
     * and are floored at 0; earlier versions use the display metrics.
     */
    fun screenSize(): Pair<Int, Int> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val m = windowManager.currentWindowMetrics
            val i = m.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout(),
            )
            val w = m.bounds.width() - i.left - i.right
            val h = m.bounds.height() - i.top - i.bottom
            return (if (w >= 0) w else 0) to (if (h >= 0) h else 0)
        }
        val m = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }
        return m.widthPixels to m.heightPixels
    }

    // Keeps the bubble on screen, away from the edges by the margin where there is room
    fun updatePosition() {
        val (sw, sh) = screenSize()
        val x = params.x
        val y = params.y
        val maxX = sw - params.width
        val maxY = sh - params.height
        val clampedX = maxX.coerceAtLeast(0)
        // Capping the margin at half the free span keeps the coerceIn range non-empty, since
        // coerceIn throws when min exceeds max. Example: 1080 px wide, 132 px bubble, so maxX is
        // 948 and x is held in [22, 926]. A screen narrower than the bubble gives a free span of 0
        // and x = 0.
        val clampedMargin = margin.coerceIn(0, clampedX / 2)
        params.x = x
            .coerceIn(clampedMargin, maxX.coerceAtLeast(0) - clampedMargin)
        val clampedY = maxY.coerceAtLeast(0)
        val clampedYm = margin.coerceIn(0, clampedY / 2)
        params.y = y
            .coerceIn(clampedYm, maxY.coerceAtLeast(0) - clampedYm)
        // bounds lives in the companion, so the most recently positioned bubble's rectangle is the
        // one any reader sees.
        bounds = android.graphics.Rect(
            params.x,
            params.y,
            params.x + params.width,
            params.y + params.height,
        )
        MusicOverlay.overlay?.apply {
            excludedRect = bounds
            refreshPosition()
        }
    }

    fun hide() {
        dialog?.dismiss()
        dialog = null
        // A session drawing to a fallback surface loses it, and an open camera not on its preview
        // surface restarts for its current generation before the texture's surface is released
        // below.
        textureView?.let { view ->
            CameraBridge.cameraSession?.let { session ->
                if (session.fallbackSurface != null) {
                    session.fallbackSurface = null
                    if (session.cameraDevice != null && !session.usePreviewSurface) {
                        session.startPreviewSession(session.generation)
                    }
                }
            }
            view.surface?.release()
            view.surface = null
            view.setSurfaceTextureListener(null)
        }
        bubbleView?.let { view ->
            runCatching { windowManager.removeView(view) }
        }
        bubbleView = null
        iconView = null
        textureView = null
        label = null
        bounds = null
        MusicOverlay.overlay?.apply {
            excludedRect = null
            refreshPosition()
        }
    }

    fun createIcon(text: String): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.rgb(0x6E, 0x4D, 0x40)
            textSize = size * 0.45f
            textAlign = Paint.Align.CENTER
        }
        // A blank first character, or empty text, falls back to "助".
        val letter = text.take(1).let { if (it.isBlank()) "助" else it }
        // ascent is negative, so subtracting (descent + ascent) / 2 from the centre sets the
        // baseline so the glyph's vertical middle sits at the bitmap's centre.
        Canvas(bitmap).drawText(
            letter,
            size / 2f,
            size / 2f - (paint.descent() + paint.ascent()) / 2,
            paint,
        )
        return bitmap
    }

    companion object {
        private const val BUBBLE_DP = 48

        private const val EDGE_DP = 8

        @JvmField
        var bounds: Rect? = null
    }
}
