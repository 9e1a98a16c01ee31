package app.automation

import com.quatetra.azruiyoi.capability.TogetherPlayAccessibilityService

/**
 * Runs the demonstrated tap or swipe through the screen-control service, as a "tap" at the frame
 * point or a "swipe" between the frame points in arguments, then ends the session's wait with
 * status "done" or "failed". A session that has moved on meanwhile is left alone.
 */
class OcrTapTask(
    val sessionId: Long,
    val session: DemonstrationOverlay,
    val element: Map<String, Any?>,
    val swipe: Boolean,
    val direction: String,
    val arguments: Map<String, Any?>,
) : Runnable {
    override fun run() {
        if (session.sequence != sessionId) return
        val service = TogetherPlayAccessibilityService.instance
        if (service == null) {
            finish(false)
            return
        }
        val action = HashMap<String, Any?>(arguments)
        action["action"] = if (swipe) "swipe" else "tap"
        action["sessionId"] = service.sessionId
        action["revision"] = service.revision
        service.dispatchAction(action) { _: Any?, error: Any? ->
            service.mainHandler.post { finish(error == null) }
        }
    }

    private fun finish(done: Boolean) {
        if (session.sequence != sessionId) return
        session.awaitingResult = false
        session.status = if (done) "done" else "failed"
        session.refreshButtons()
    }
}
