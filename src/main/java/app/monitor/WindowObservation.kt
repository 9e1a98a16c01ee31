package app.monitor

/**
 * What one evaluation of the restriction service saw and did: whether the windows could be read
 * (with every application window's package and a valid size), how many target regions of
 * restricted windows it found and how many overlays cover them, and the error of the last overlay
 * change. The service calls it OverlayState, AppRestrictionSync ServiceStatus.
 */
class WindowObservation(
    @JvmField val windowReadable: Boolean,
    @JvmField val windowIdentityKnown: Boolean,
    @JvmField val observedTargetRegionCount: Int,
    @JvmField val attachedOverlayCount: Int,
    @JvmField val error: String?,
    @JvmField val windowGeometryKnown: Boolean,
) {
    /** The phase a clear (no restrictions left) ended in: null or the error of removing overlays. */
    @JvmField
    var clearPhase: String? = null

    /** The outcome of clearing every overlay (the service's reset) or of a failed window query. */
    constructor(error: String?, windowReadable: Boolean, windowIdentityKnown: Boolean) :
        this(windowReadable, windowIdentityKnown, 0, 0, error, true) {
        clearPhase = error
    }

    @JvmField
    val targetRegionCount: Int = observedTargetRegionCount

    /** The target regions found (AppRestrictionSync's name). */
    val windowCount: Int get() = observedTargetRegionCount

    /** The first step that did not hold, or "complete". */
    fun status(): String = when {
        error != null -> error
        !windowReadable -> "window_query"
        !windowIdentityKnown -> "window_identity"
        !windowGeometryKnown -> "window_geometry"
        attachedOverlayCount < observedTargetRegionCount -> "overlay_attach"
        else -> "complete"
    }

    fun failurePhase(): String = status()

    fun enforcementPhase(): String = status()

    /** Every restricted region of the current windows is covered. */
    fun coverageVerified(): Boolean = status() == "complete"

    fun isCoverageVerified(): Boolean = coverageVerified()

    fun isCurrentWindowCovered(): Boolean = coverageVerified()

    val confirmed: Boolean get() = coverageVerified()
}
