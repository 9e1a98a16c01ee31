/*
 * Shows music controls in a floating system overlay window, either as a 56dp spinning artwork
 * bubble or as an expanded card with title, subtitle and a row of control buttons. The mutable
 * fields hold the shared state: trackInfo is the current track, overlayView is the root view, and
 * the single layoutParams object is reused for every layout pass. buildView reads trackInfo and
 * expanded, resizes layoutParams and rebuilds all children. refreshPosition then moves the window
 * to a valid spot through updatePosition and applies layoutParams to the WindowManager, so it must
 * run after buildView whenever the size changes. removeOverlay tears everything down, and taps go
 * to OverlayClickListener and ActionClickListener.
 */
package app.bridge2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import app.input.OverlayMath
import com.quatetra.azruiyoi.R
import org.json.JSONObject

/** Floating music controls shown in an overlay window. */
class FloatingPlayerOverlay(
    @JvmField
    val context: Context,
    @JvmField
    val callbacks: MessageForwarder
) {
    @JvmField
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val density = context.resources.displayMetrics.density
    /**
     * Converts dp to pixels and truncates the result, so at density 2.75, dp(56) is 154.
     */
    fun dp(value: Int) = (value * density).toInt()

    @JvmField
    var overlayView: SwipeDismissLayout? = null
    var imageView: ImageView? = null
    var rotationAnimator: ObjectAnimator? = null
    @JvmField
    var trackInfo: MusicOverlayState? = null
    /**
     * This gap is kept from the screen edges by updatePosition, and buildView also takes it off
     * both sides of the expanded width.
     */
    @JvmField
    val edgeMargin = dp(8)
    /**
     * Area in window pixels that the overlay should not cover; null disables the avoidance step in
     * updatePosition.
     */
    @JvmField
    var excludedRect: Rect? = null
    @JvmField
    var dragging = false
    @JvmField
    var snapLeft = false
    /**
     * Selects the expanded card or the collapsed bubble in buildView; removeOverlay resets it to
     * false.
     */
    @JvmField
    var expanded = false
    /**
     * Starts as a 56dp square at (edgeMargin, 340dp) from the top-left. NOT_FOCUSABLE leaves
     * keyboard focus with the app underneath, and NOT_TOUCH_MODAL lets touches outside the window
     * reach other windows.
     */
    @JvmField
    val layoutParams = WindowManager.LayoutParams(
        dp(56),
        dp(56),
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply {
        gravity = Gravity.TOP or Gravity.START
        x = edgeMargin
        y = dp(340)
        // On API 30+ the window keeps clear of system bars and the cutout, which matches
        // screenSize subtracting the same insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("NewApi")
            setFitInsetsTypes(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
        }
    }
    /**
     * Draws the launcher icon once into a 44dp bitmap on first use. If the drawable can't be
     * loaded, a blank bitmap of the same size is used.
     */
    val artwork = lazy {
        ContextCompat.getDrawable(context, R.mipmap.ic_launcher)?.let { drawable ->
            val size = dp(44)
            val bitmap = createBitmap(size, size)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, size, size)
            drawable.draw(canvas)
            bitmap
        } ?: createBitmap(dp(44), dp(44))
    }
    /**
     * Usable size in pixels, recomputed on each read. On API 30+ it takes away bar and cutout
     * insets, ignoring visibility so hidden bars don't change it. Older versions read the
     * deprecated display metrics.
     */
    val screenSize: Pair<Int, Int>
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics = windowManager.currentWindowMetrics
                val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout()
                )
                (metrics.bounds.width() - insets.left -
                    insets.right) to (metrics.bounds.height() - insets.top - insets.bottom)
            } else {
                DisplayMetrics().also {
                    @Suppress("DEPRECATION")
                    windowManager.defaultDisplay.getMetrics(it)
                }.let { it.widthPixels to it.heightPixels }
            }
        }
    @Suppress("DEPRECATION")
    @JvmField
    var attached = true

    @Suppress("DEPRECATION")
    fun updatePosition() {
        val (screenWidth, screenHeight) = screenSize
        val margin = edgeMargin
        val params = layoutParams
        if (attached) {
            // When attached, x snaps to a side. Example: width 1080, window 154, margin 22 on the
            // right side gives x = 1080 - 154 - 22 = 904.
            params.x = if (snapLeft) margin else screenWidth - params.width - margin
        }
        val blocked = excludedRect?.let {
            intArrayOf(it.left, it.top, it.right, it.bottom)
        }
        OverlayMath.clamp(params.x, screenWidth, params.width, margin).let { x ->
            var y = OverlayMath.clamp(params.y, screenHeight, params.height, margin)
            params.x = x
            // blocked holds left, top, right and bottom. The test finds an overlap with the window
            // grown by the margin on every side.
            if (blocked != null &&
                x - margin < blocked[2] && x + params.width + margin > blocked[0] &&
                y - margin < blocked[3] && y + params.height + margin > blocked[1]
            ) {
                // Below the blocked area is tried first, then above. Example: blocked bottom 1500,
                // margin 22, height 154, screen height 2200: 1500 + 22 + 154 = 1676 <= 2178, so y
                // = 1522.
                y = when {
                    blocked[3] + margin + params.height <= screenHeight - margin ->
                        blocked[3] + margin
                    blocked[1] - margin - params.height >= margin ->
                        blocked[1] - margin - params.height
                    else -> {
                        // No room above or below the blocked area: move to a screen side instead
                        val halfWidth = params.width / 2
                        // The window goes to the side opposite its current center. With x = 22,
                        // halfWidth 77 and screen 1080, 99 < 540 gives target 1080, which is then
                        // clamped. y keeps its value.
                        val halfScreen = screenWidth / 2
                        params.x = OverlayMath.clamp(
                            if (halfWidth + (if (x + halfWidth < halfScreen) screenWidth else 0) >= halfScreen) screenWidth else 0,
                            screenWidth,
                            params.width,
                            margin
                        )
                        y
                    }
                }
            }
            params.y = y
        }
    }

    /**
     * Cancels the animator before dropping the view. removeView runs inside runCatching, so
     * repeated calls or a view that was never attached don't throw.
     */
    fun removeOverlay() {
        rotationAnimator?.cancel()
        rotationAnimator = null
        overlayView?.let { runCatching { windowManager.removeView(it) } }
        imageView = null
        overlayView = null
        trackInfo = null
        expanded = false
    }

    /**
     * Does nothing without a view. If overlay permission was revoked, the overlay is torn down
     * instead of calling the WindowManager. If the layout update fails, the error is logged, the
     * overlay is removed and a short toast is shown.
     */
    fun refreshPosition() {
        val view = overlayView ?: return
        if (!Settings.canDrawOverlays(context)) {
            removeOverlay()
            return
        }
        updatePosition()
        runCatching { windowManager.updateViewLayout(view, layoutParams) }.onFailure {
            Log.e("MusicOverlay", "Music window movement failed", it)
            removeOverlay()
            Toast.makeText(context, "音乐悬浮组件未能显示，请返回软件重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Needs both trackInfo and overlayView. It keeps the current rotation angle so the artwork
     * doesn't jump on rebuild, and cancels the old animator because that animator targets the old
     * ImageView. It only sets sizes in layoutParams; a refreshPosition call must follow for them
     * to reach the window.
     */
    fun buildView() {
        val state = trackInfo ?: return
        val playing = state.playing
        val textColor = state.textColor
        val surface = state.surface
        val accent = state.accent
        val root = overlayView ?: return
        val angle = imageView?.rotation ?: 0f
        rotationAnimator?.cancel()
        rotationAnimator = null
        root.removeAllViews()
        // Example: density 3 on a 1080px-wide screen gives min(1020, 1080 - 48) = 1020. A result
        // under 56dp falls back to 56dp.
        val width = if (expanded) {
            Math.min(dp(340), screenSize.first - edgeMargin * 2).takeIf { it >= dp(56) } ?: dp(56)
        } else dp(56)
        layoutParams.width = width
        // Font scale is clamped to the range 1 to 2 and adds up to 24dp. A font scale of 1.3 adds
        // 7, giving dp(139).
        layoutParams.height = if (expanded) dp(
            ((context.resources.configuration.fontScale.coerceIn(1f, 2f) - 1f) * 24).toInt() + 132
        ) else dp(56)
        root.background = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(surface, blendColor(0.1f, accent, surface))
        ).apply {
            // The radius is half of 56dp, so the collapsed bubble is a circle.
            cornerRadius = dp(28).toFloat()
            setStroke(dp(1), blendColor(0.5f, Color.WHITE, surface))
        }
        root.elevation = dp(8).toFloat()
        root.setPadding(dp(6), dp(6), dp(6), dp(6))
        root.contentDescription = state.text
        // Taps are ignored while dragging so that releasing a drag doesn't expand the card.
        root.setOnClickListener { if (!dragging) expandAndSync(state) }
        imageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageBitmap(artwork.value)
            rotation = angle
            // Each output channel is 2*(1-c) times the Rec. 709 luminance plus 255*(2c-1), where c
            // is that accent channel. With c = 1 the channel is 255; with c = 0.5 it equals the
            // luminance. The last row keeps alpha unchanged.
            if (state.tinted) setColorFilter(
                ColorMatrixColorFilter(
                    ColorMatrix(
                        listOf(Color.red(accent), Color.green(accent), Color.blue(accent))
                            .flatMap { component ->
                                val value = component / 255f
                                val inverse = 1f - value
                                listOf(0.2126f * 2 * inverse, 0.7152f * 2 * inverse, 0.0722f * 2 * inverse, 0f, 255 * (2 * value - 1))
                            }.plus(listOf(0f, 0f, 0f, 1f, 0f)).toFloatArray()
                    )
                )
            )
        }
        // The expanded layout has a header row (artwork, labels that take the spare width,
        // collapse arrow), a 1dp divider, and a 60dp control row.
        if (expanded) {
            root.addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(LinearLayout(context).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(imageView, LinearLayout.LayoutParams(dp(44), dp(44)))
                    addView(LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(dp(8), 0, 0, 0)
                        addView(createLabel(state.title, 14f, textColor))
                        addView(createLabel(state.subtitle, 11f, blendColor(0.65f, textColor, surface)))
                    }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                    addView(createLabel("›", 26f, textColor).apply { gravity = Gravity.CENTER; contentDescription = "收起音乐组件"
                        // Rebuilds first and then refreshes, so the new 56dp size reaches the
                        // window.
                        setOnClickListener { expanded = false; buildView(); refreshPosition() } },
                        LinearLayout.LayoutParams(dp(48), dp(48)))
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
                addView(View(context).apply {
                    setBackgroundColor(blendColor(0.08f, accent, surface))
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)))
                addView(LinearLayout(context).apply {
                    // The action string and the enabled flag go to ActionClickListener. restore
                    // and end are always enabled.
                    addView(createControlButton("返回播放器", android.R.drawable.ic_menu_view, true, "restore", state, false))
                    addView(createControlButton("上一首", android.R.drawable.ic_media_previous, state.canPrevious, "previous", state, false))
                    addView(createControlButton(
                        if (playing) "暂停" else "播放",
                        if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                        state.canToggle,
                        "toggle",
                        state,
                        true
                    ))
                    addView(createControlButton("下一首", android.R.drawable.ic_media_next, state.canNext, "next", state, false))
                    addView(createControlButton("结束", android.R.drawable.ic_menu_close_clear_cancel, true, "end", state, false))
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)))
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        } else {
            root.addView(imageView, FrameLayout.LayoutParams(dp(44), dp(44), Gravity.CENTER))
        }
        // Spins 360° every 12s from the kept angle, with no end. It is skipped when system
        // settings disable animators.
        if (playing && ValueAnimator.areAnimatorsEnabled()) {
            rotationAnimator = ObjectAnimator.ofFloat(imageView, "rotation", angle, angle + 360f).apply {
                duration = 12_000
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    /** A tap on the player: expands it while collapsed, asks for the app while expanded. */
    fun expandAndSync(state: MusicOverlayState) = OverlayClickListener(this, 0, state).onClick(overlayView)

    /**
     * Each button takes an equal share of the row width. Disabled icons are 40% blends toward the
     * surface color. An emphasized button gets an oval background, filled with accent when
     * enabled, and its icon uses onAccent.
     */
    fun createControlButton(
        description: String,
        iconResource: Int,
        enabled: Boolean,
        action: String,
        state: MusicOverlayState,
        emphasized: Boolean
    ): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        contentDescription = description
        tooltipText = description
        setOnClickListener(ActionClickListener(enabled, this@FloatingPlayerOverlay, action, state))
        addView(ImageView(context).apply {
            val fallback = if (enabled) state.textColor else blendColor(0.4f, state.textColor, state.surface)
            setImageResource(iconResource)
            setColorFilter(if (emphasized && enabled) state.onAccent else fallback)
            val padding = dp(if (action == "restore") 7 else 6)
            setPadding(padding, padding, padding, padding)
            if (emphasized) background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (enabled) state.accent else blendColor(0.15f, state.textColor, state.surface))
            }
        }, LinearLayout.LayoutParams(dp(32), dp(32)))
    }

    /**
     * Single line with end ellipsis, so long titles stay inside the fixed card height.
     */
    fun createLabel(text: String, size: Float, color: Int): TextView =
        TextView(context).apply {
            this.text = text
            textSize = size
            setTextColor(color)
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }

    @Suppress("DEPRECATION")
    companion object {
        /**
         * Mixes each channel linearly, with amount as the weight of color. The result is opaque,
         * so input alpha is dropped. Example: 0.5 of white over black gives 127 per channel (127.5
         * truncated).
         */
        @JvmStatic
        fun blendColor(amount: Float, color: Int, background: Int): Int =
            Color.rgb(
                (Color.red(color) * amount + Color.red(background) * (1f - amount)).toInt(),
                (Color.green(color) * amount + Color.green(background) * (1f - amount)).toInt(),
                (Color.blue(color) * amount + Color.blue(background) * (1f - amount)).toInt()
            )
    }
}
