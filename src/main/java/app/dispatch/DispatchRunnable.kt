package app.dispatch

import app.channel.TaskRunnable
import io.flutter.plugin.common.MethodChannel

/**
 * The browser bridge's handler task under the name CapabilityChannelHandler posts: its body is
 * TaskRunnable's branch of the same kind (15, cancelBrowserCall, which answers whether a call was found).
 */
class DispatchRunnable(
    owner: Any,
    key: String,
    result: MethodChannel.Result,
    kind: Int,
) : Runnable by TaskRunnable(owner, key, result, kind)
