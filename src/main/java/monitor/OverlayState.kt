package monitor

/** The restriction service's name for its window observation. */
typealias OverlayState = app.monitor.WindowObservation
