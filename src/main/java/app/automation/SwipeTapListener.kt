package app.automation

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

internal class SwipeTapListener(
    private val sessionId: Long,
    private val session: DemonstrationOverlay,
    private val downX: Ref.FloatRef,
    private val downY: Ref.FloatRef,
    private val moved: Ref.BooleanRef,
    private val lastX: Ref.FloatRef,
    private val lastY: Ref.FloatRef,
    private val distance: Ref.DoubleRef,
    private val downTime: Ref.LongRef,
    private val bounds: FrameGeometry,
    private val view: View,
) : View.OnTouchListener {
    @Suppress("UNCHECKED_CAST")
    override fun onTouch(target: View, event: MotionEvent): Boolean {
        // Events from an earlier or inactive session are consumed and rejected.
        if (sessionId != session.sequence || !session.active) {
            session.reject()
            return true
        }
        // Multi-touch and cancelled gestures are rejected; every event is consumed, including the
        // rejected ones.
        if (event.pointerCount != 1 || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            session.reject()
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX.element = event.rawX
                downY.element = event.rawY
                // The flag set here lets ACTION_UP confirm that this gesture started with a DOWN;
                // an UP without it is rejected.
                moved.element = true
                lastX.element = downX.element
                lastY.element = downY.element
                distance.element = 0.0
                downTime.element = event.eventTime
            }
            MotionEvent.ACTION_MOVE -> {
                // Path length accumulates segment by segment, so a curved drag counts longer than
                // its straight span.
                distance.element += hypot((event.rawX - lastX.element).toDouble(), (event.rawY - lastY.element).toDouble())
                lastX.element = event.rawX
                lastY.element = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                if (!moved.element) {
                    session.reject()
                    return true
                }
                moved.element = false
                val x = event.rawX
                val y = event.rawY
                val dx = x - downX.element
                val dy = y - downY.element
                val totalDistance = hypot(dx.toDouble(), dy.toDouble())
                distance.element += hypot((x - lastX.element).toDouble(), (y - lastY.element).toDouble())
                val duration = event.eventTime - downTime.element
                // Reject gestures that take too long or wander far from a straight line.
                if (duration > 1500L || distance.element > max(32.0, totalDistance * 1.6)) {
                    session.reject()
                    return true
                }
                // Both the start and end points must lie inside the frame.
                val fits = min(downX.element, x) >= bounds.left &&
                    max(downX.element, x) <= bounds.left + bounds.width &&
                    min(downY.element, y) >= bounds.top &&
                    max(downY.element, y) <= bounds.top + bounds.height
                if (!fits) {
                    session.reject()
                    return true
                }
                // Movement beyond the touch slop, measured as |dx|+|dy|, counts as a swipe;
                // anything less is a tap.
                val swipe = abs(dx) + abs(dy) > ViewConfiguration.get(view.context).scaledTouchSlop
                // Ties go to the vertical direction.
                val direction = if (abs(dy) >= abs(dx)) {
                    if (y < downY.element) "up" else "down"
                } else {
                    if (x < downX.element) "left" else "right"
                }
                val candidates = session.snapshot["elements"] as? List<*> ?: emptyList<Any?>()
                val element = candidates
                    .filter { item ->
                        val candidate = item as Map<String, Any?>
                        val box = candidate["bounds"] as? List<*> ?: return@filter false
                        if (box.size != 4) return@filter false
                        // Swipes need a scrollable element; taps need a clickable one or one found
                        // by OCR.
                        val interactable = if (swipe) candidate["scrollable"] == true else candidate["clickable"] == true || candidate["source"] == "ocr"
                        // Boxes are fractions of the screen, e.g. 0.25 on a 1080 px width is 270
                        // px; only the DOWN point is tested, and the first match in list order
                        // wins.
                        interactable &&
                            downX.element >= (box[0] as Number).toDouble() * bounds.screenWidth &&
                            downX.element <= (box[2] as Number).toDouble() * bounds.screenWidth &&
                            downY.element >= (box[1] as Number).toDouble() * bounds.screenHeight &&
                            downY.element <= (box[3] as Number).toDouble() * bounds.screenHeight
                    }
                    .firstOrNull() as Map<String, Any?>?
                if (element == null) {
                    session.reject()
                    return true
                }
                val actionType = if (swipe) "swipe" else "tap_element"
                session.extras = buildMap {
                    put("action", actionType)
                    put("element_id", element["id"])
                    put("target_label", element["label"])
                    put("target_role", element["role"])
                    if (swipe) put("direction", direction)
                    if (element["source"] in listOf("ocr", "ocr_region")) put("locator", element["source"])
                }
                // Coordinates are relative to the frame, e.g. left 0 and width 1080 with x 540
                // gives 0.5.
                val arguments = if (swipe) mapOf(
                    "startX" to (downX.element - bounds.left) / bounds.width,
                    "startY" to (downY.element - bounds.top) / bounds.height,
                    "endX" to (x - bounds.left) / bounds.width,
                    "endY" to (y - bounds.top) / bounds.height,
                    "durationMs" to 350,
                ) else mapOf(
                    "x" to (downX.element - bounds.left) / bounds.width,
                    "y" to (downY.element - bounds.top) / bounds.height,
                )
                // The session is marked pending before the task is posted, and the task runs only
                // after this event returns.
                session.removeOverlay()
                session.awaitingResult = true
                session.status = "pending"
                session.refreshButtons()
                view.handler.post(OcrTapTask(sessionId, session, element, swipe, direction, arguments))
            }
        }
        return true
    }
}
