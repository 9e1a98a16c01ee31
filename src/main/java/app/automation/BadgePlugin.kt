package app.automation

import android.content.Context
import app.channels.ChannelHandler
import app.input.LauncherBadgeHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/**
 * The launcher badge: its channel is answered by ChannelHandler kind 20.
 */
class BadgePlugin : FlutterPlugin {
    var context: Context? = null
    var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also {
            it.setMethodCallHandler(ChannelHandler(20, this))
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        context = null
    }

    /**
     * Stores the unread set; the badge stays hidden while every unread key was already cleared
     * from the launcher shortcut. Returns {count, status}.
     */
    fun sync(count: Int, unreadKeys: Set<String>): Map<String, Any?> {
        val appContext = context ?: throw IllegalStateException("BadgePlugin detached")
        val prefs = appContext.getSharedPreferences("launcher_badge_visibility", Context.MODE_PRIVATE)
        val cleared = prefs.getStringSet("cleared_unread", emptySet()).orEmpty()
        val shown = if (unreadKeys.isNotEmpty() && cleared.containsAll(unreadKeys)) 0 else count
        prefs.edit().putStringSet("last_unread", unreadKeys).apply()
        if (shown == 0) LauncherBadgeHelper.clearUnreadNotifications(appContext)
        return mapOf("count" to shown, "status" to LauncherBadgeHelper.requestVivoBadge(appContext, shown))
    }

    companion object {
        const val CHANNEL = "com.quatetra.azruiyoi/launcher_badge"
    }
}
