package app.monitor

/** Where a location permission request goes next (ServiceHolder.requestLocationPermission). */
enum class PermissionStep {
    NO_ACTIVITY,
    SERVICE_SETTINGS,
    FOREGROUND_FIRST,
    GRANTED,
    APP_SETTINGS,
    REQUEST_BACKGROUND,
    REQUEST_FOREGROUND,
}
