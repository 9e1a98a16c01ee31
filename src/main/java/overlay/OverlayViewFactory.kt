package overlay

import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import app.monitor.AttachStateListener
import app.monitor.OverlayRuleController
import app.monitor.OverlayTextView
import app.monitor.RestrictionBounds
import app.monitor.RestrictionOverlayTarget

/**
 * Makes the overlay that covers one visible part of a restricted window (an opaque panel with the
 * app icon and "该应用已被禁用") and adds it as an accessibility overlay over exactly that part.
 */
class OverlayViewFactory(private val controller: OverlayRuleController) {
    @JvmField
    val windowManager: WindowManager = controller.windowManager

    fun create(target: RestrictionOverlayTarget): View {
        val service = controller.service
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }
        val icon = service.applicationInfo.loadIcon(service.packageManager)
        val view = OverlayTextView(controller, paint, icon, service)
        view.setBackgroundColor(Color.argb(245, 18, 18, 18))
        view.contentDescription = "该应用已被禁用"
        view.addOnAttachStateChangeListener(AttachStateListener(0, controller))
        return view
    }

    fun attach(view: View, bounds: RestrictionBounds) {
        val params = WindowManager.LayoutParams(
            bounds.right - bounds.left,
            bounds.bottom - bounds.top,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT,
        )
        params.gravity = Gravity.TOP or Gravity.START
        params.x = bounds.left
        params.y = bounds.top
        params.title = "Lumen App限制遮罩"
        windowManager.addView(view, params)
    }
}
