package app.monitor

/** A screen rectangle in pixels (right and bottom exclusive). */
data class RestrictionBounds(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    fun hasArea(): Boolean = right > left && bottom > top
}
