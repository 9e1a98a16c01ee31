package app.monitor

/** A capability failure that reaches Dart with its own error code. */
class ServiceException(val errorCode: String, override val message: String) : RuntimeException(message) {
    /** The same code under the name ChannelHandler kind 19 reads (as app.tools.ToolException). */
    val code: String get() = errorCode
}
