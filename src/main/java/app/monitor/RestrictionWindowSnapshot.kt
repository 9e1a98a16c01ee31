package app.monitor

/** One window as the restriction service read it. */
data class RestrictionWindowSnapshot(
    val id: Int,
    val packageName: String?,
    val bounds: RestrictionBounds,
    val layer: Int,
    val application: Boolean,
    val accessibilityOverlay: Boolean,
)
