package app.automation

import android.view.View
import android.view.WindowManager

/**
 * A demonstration session: the user shows one tap or swipe on the frame in an overlay, and the
 * gesture is matched against the elements of snapshot. sequence numbers the sessions, so touches
 * meant for an older one are told apart; status is "pending" while the demonstrated action runs.
 */
class DemonstrationOverlay(private val windowManager: WindowManager) {
    var sequence: Long = 0L
    var active: Boolean = false
    var snapshot: Map<String, Any?> = emptyMap()
    var extras: Map<String, Any?>? = null
    var awaitingResult: Boolean = false
    var status: String = "idle"
    var overlayView: View? = null
    val buttons: MutableList<View> = ArrayList()

    /** A gesture that cannot be used is dropped; the session stays open for another try. */
    fun reject() {
        status = "rejected"
        refreshButtons()
    }

    fun removeOverlay() {
        val view = overlayView ?: return
        overlayView = null
        windowManager.removeView(view)
    }

    /** The buttons work only while the session is active and no action is awaiting its result. */
    fun refreshButtons() {
        for (button in buttons) {
            button.isEnabled = active && !awaitingResult
        }
    }
}
