/*
 * Handles an intent that asks to open a countdown. When the action matches and a
 * "countdown_event_id" extra is present, the id is stored in CountdownWidgetPlugin.pendingRef. If
 * a plugin instance with a channel exists, the id is also sent over that MethodChannel as
 * "openEvent".
 */
package app.input;

import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;
import app.bridge2.CountdownWidgetPlugin;
import kotlin.jvm.internal.Intrinsics;

public abstract class OpenCountdownIntents {
    public static void handleOpenCountdownIntent(Intent intent) {
        // A null intent gives a null action, which fails the comparison without throwing.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "com.quatetra.azruiyoi.action.OPEN_COUNTDOWN")) {
            String eventId = intent.getStringExtra("countdown_event_id");
            if (eventId != null) {
                // The id is stored before the plugin check, so it is kept even when no plugin or
                // channel is available.
                CountdownWidgetPlugin.pendingRef.set(eventId);
                CountdownWidgetPlugin plugin = CountdownWidgetPlugin.instance;
                if (plugin != null) {
                    MethodChannel channel = plugin.channel;
                    if (channel != null) {
                        channel.invokeMethod("openEvent", eventId, null);
                    }
                }
            }
        }
    }
}
