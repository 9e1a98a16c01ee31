package app.automation

/**
 * Where the shown frame lies on the overlay, in pixels (left, top, width, height), and the size of
 * the screen that element boxes (fractions of the screen) are scaled to. Not entries.FrameGeometry,
 * the sort-key entry.
 */
class FrameGeometry(
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
    val screenWidth: Int,
    val screenHeight: Int,
)
