package app.monitor

/** A visible part of a restricted window that an overlay must cover; `id` is window id:piece. */
data class RestrictionOverlayTarget(
    val id: String,
    val packageName: String,
    val bounds: RestrictionBounds,
    val restriction: AppRestrictionValue,
)
