package app.monitor

/** AppRestrictionSync's name for the service's window observation. */
typealias ServiceStatus = WindowObservation
