/*
 * Connects a Flutter method channel to Android home-screen countdown widgets: it pins widgets,
 * stores their events and refreshes them. attach creates the channel on a background task queue
 * and sends each call to onMethodCall. onMethodCall builds a fresh store from the application
 * context, handles four methods itself and passes the rest to ChannelHandler kind 6.
 * requestPinWidget saves a pin request under a random token, with an optional PNG in the cache
 * directory. It then asks the launcher to pin the widget, handing over a broadcast to
 * CountdownWidgetPinReceiver that carries the token. attach must run before any call arrives, and
 * detach clears the handler and the shared instance.
 */
package app.bridge2

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import com.quatetra.azruiyoi.CountdownAppWidgetProvider
import com.quatetra.azruiyoi.CountdownSquareWidgetProvider
import com.quatetra.azruiyoi.CountdownWidgetPinReceiver
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.File
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

class CountdownWidgetPlugin(
    val context: Context,
    owner: ((Any?) -> Any?)?,
) {
    val owner: ((Any?) -> Any?)? = owner

    /** The headless engine's completion: told whether its background render succeeded. */
    val onBackgroundDone: ((Any?) -> Any?)? get() = owner

    @JvmField
    var channel: MethodChannel? = null

    fun attach(messenger: BinaryMessenger) {
        // The background task queue runs handler calls off the platform main thread, so store
        // writes and file I/O here do not block the UI.
        channel = MethodChannel(
            messenger,
            CHANNEL,
            StandardMethodCodec.INSTANCE,
            messenger.makeBackgroundTaskQueue(),
        ).also {
            it.setMethodCallHandler { call, result -> onMethodCall(call, result) }
        }
        // Only an instance without an owner is published as the shared one
        if (owner == null) instance = this
    }

    fun detach() {
        channel?.setMethodCallHandler(null)
        channel = null
        if (instance === this) instance = null
    }

    fun requestPinWidget(store: CountdownWidgetStore, args: Map<*, *>, result: MethodChannel.Result) {
        val manager = AppWidgetManager.getInstance(context)
        if (!manager.isRequestPinAppWidgetSupported) {
            result.success("unsupported")
            return
        }
        // One token ties together the preferences key, the image file name, the broadcast's data
        // URI and its request code.
        val token = UUID.randomUUID().toString()
        // Only a Boolean true selects the square provider; "true" as a string or 1 falls back to
        // the regular one.
        val isSquare = args["square"] == true
        val provider = if (isSquare) {
            CountdownSquareWidgetProvider::class.java
        } else {
            CountdownAppWidgetProvider::class.java
        }
        val now = System.currentTimeMillis()
        val imageDir = File(context.cacheDir, "countdown-widgets").apply { mkdirs() }
        val prefs = store.prefs as SharedPreferences
        // Drop pin requests older than a day together with their images
        for ((key, value) in prefs.all) {
            if (key.startsWith("pin:") && value is String) {
                // An entry without requested_at reads as 0, so it is always older than the cutoff
                // (now minus 86,400,000 ms) and gets pruned.
                val requestedAt = JSONObject(value).optLong("requested_at", 0)
                if (requestedAt < now - 24 * 60 * 60 * 1000) {
                    prefs.edit().remove(key).apply()
                    // substringAfter(':') recovers the token, which rebuilds the same
                    // pin-<token>.png name written below.
                    File(imageDir, "pin-${key.substringAfter(':')}.png").delete()
                }
            }
        }
        // args["theme"] must be a Map; anything else, null included, throws ClassCastException
        // before any entry is saved.
        val payload = JSONObject()
            .put("event_id", args["event_id"])
            .put("theme", JSONObject(args["theme"] as Map<*, *>))
            .put("requested_at", now)
        prefs.edit().putString("pin:$token", payload.toString()).apply()
        (args["png"] as? ByteArray)?.let { png ->
            File(imageDir, "pin-$token.png").writeBytes(png)
        }
        // The token-specific data URI keeps these Intents distinct under Intent.filterEquals, so
        // pending pin requests do not overwrite each other.
        val callback = Intent(context, CountdownWidgetPinReceiver::class.java)
            .putExtra("countdown_pin_token", token)
            .setData(Uri.parse("azruiyoi://countdown-pin/$token"))
        // FLAG_MUTABLE lets the launcher add the new widget's id to the broadcast;
        // FLAG_UPDATE_CURRENT refreshes extras if the same Intent is reused.
        val callbackIntent = PendingIntent.getBroadcast(
            context,
            token.hashCode(),
            callback,
            PendingIntent.FLAG_UPDATE_CURRENT or
                PendingIntent.FLAG_MUTABLE,
        )
        val success = manager.requestPinAppWidget(
            ComponentName(context, provider),
            Bundle(),
            callbackIntent,
        )
        // A refused request rolls back the saved entry and image, so nothing is left for the
        // receiver to find.
        if (!success) {
            prefs.edit().remove("pin:$token").apply()
            File(imageDir, "pin-$token.png").delete()
        }
        result.success(if (success) "requested" else "unsupported")
    }

    fun pinWidget(store: CountdownWidgetStore, args: Map<*, *>, result: MethodChannel.Result) =
        requestPinWidget(store, args, result)

    private fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // The fallback covers a context whose applicationContext is null.
        val appContext = context.applicationContext ?: context
        val store = CountdownWidgetStore(appContext)
        when (call.method) {
            "isSupported" -> result.success(
                AppWidgetManager.getInstance(appContext).isRequestPinAppWidgetSupported,
            )
            "requestPinWidget" -> {
                // A non-map argument ends the call with an error result and no pin attempt.
                val args = call.arguments as? Map<*, *>
                    ?: return result.error("invalid_arguments", "Missing widget arguments", null)
                requestPinWidget(store, args, result)
            }
            "replaceEvents" -> {
                val events = call.arguments as? List<*>
                    ?: return result.error("invalid_arguments", "Missing widget events", null)
                store.replaceEvents(events)
                result.success(null)
            }
            "refreshWidgets" -> {
                CountdownAppWidgetProvider.requestRefresh(appContext)
                result.success(null)
            }
            // The background render and open-event methods are served by ChannelHandler kind 6.
            else -> app.channels.ChannelHandler(6, this).onMethodCall(call, result)
        }
    }

    /**
     * sharedReference, pendingRef and pendingOpenEvent are the same AtomicReference object, so a
     * write through any one name is seen through the others.
     */
    companion object {
        private const val CHANNEL = "com.quatetra.azruiyoi/countdown_widget"

        @JvmField
        var instance: CountdownWidgetPlugin? = null

        @JvmField
        val sharedReference = AtomicReference<Any?>(null)

        /** The event a widget tap asked to open, until Dart takes it (one reference, three names). */
        @JvmField
        val pendingRef: AtomicReference<Any?> = sharedReference

        val pendingOpenEvent: AtomicReference<Any?> get() = sharedReference
    }
}
