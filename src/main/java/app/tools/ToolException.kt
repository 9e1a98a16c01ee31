package app.tools

/** ChannelHandler kind 19's name for the capability failure the holder throws. */
typealias ToolException = app.monitor.ServiceException
