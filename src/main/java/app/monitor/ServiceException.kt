package app.monitor

/** A capability failure that reaches Dart with its own error code. */
class ServiceException(val errorCode: String, override val message: String) : RuntimeException(message)
