/*
 * Completes a pin request when the broadcast carries a pin token and the new widget id. It loads
 * the request JSON stored under "pin:" plus the token and binds the widget to its event id and
 * theme map. It then moves any staged image into the widget's image file, deletes the request and
 * redraws the widget. Finally it tells the plugin's method channel, if one exists, and schedules a
 * refresh. A missing token, stored request or widget id ends the call without changes.
 */
package com.quatetra.azruiyoi;

import kotlin.sequences.Sequence;
import app.sequence.SequencesKt;

import app.bridge2.CountdownWidgetPlugin;
import app.bridge2.CountdownWidgetStore;

import app.input.CountdownWidgetScheduler;
import app.input.JsonUtils;

import io.flutter.plugin.common.MethodChannel;

import kotlin.io.FilesKt;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class CountdownWidgetPinReceiver extends BroadcastReceiver {
  @Override public final void onReceive(Context context, Intent intent) {
    try {
      String token = intent.getStringExtra("countdown_pin_token");
      if (token == null) { return; }
      CountdownWidgetStore store = new CountdownWidgetStore(context);
      SharedPreferences prefs = (SharedPreferences) store.prefs;
      String requestedJson = prefs.getString("pin:" + token, null);
      // The request is removed after use, so a repeat broadcast with the same token stops here.
      if (requestedJson == null) { return; }
      JSONObject requested = new JSONObject(requestedJson);
      int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { return; }
      String eventId = requested.getString("event_id");
      JSONObject theme = requested.getJSONObject("theme");
      Sequence themeKeys = SequencesKt.asSequence(theme.keys());
      LinkedHashMap result = new LinkedHashMap<>();
      for (Iterator keyIterator = themeKeys.iterator(); keyIterator.hasNext();) {
        Object key = keyIterator.next();
        Object value = theme.opt((String) key);
        // JSON null becomes Java null and nested objects become maps. Other values pass through
        // unchanged, in key-iteration order.
        if (Objects.equals(value, JSONObject.NULL)) {
          value = null;
        } else if (value instanceof JSONObject) {
          value = JsonUtils.toMap((JSONObject) value);
        }
        result.put(key, value);
      }
      store.bindWidget(widgetId, eventId, result);
      File staged = new File(context.getCacheDir(), "countdown-widgets/pin-" + token + ".png");
      if (staged.exists()) {
        // Overwrites the widget's image file; the staged copy is deleted only after the copy
        // returns.
        FilesKt.copyTo(staged, store.widgetImageFile(widgetId), true, 8192);
        staged.delete();
      }
      // Reached only if parsing and binding succeeded, so a JSON error leaves the request stored.
      prefs.edit().remove("pin:" + token).apply();
      store.updateWidgetView(widgetId, false);
      // The static instance can be null, and so can its channel; either way the "pinned" call is
      // skipped.
      CountdownWidgetPlugin plugin = CountdownWidgetPlugin.instance;
      if (plugin != null) {
        MethodChannel channel = plugin.channel;
        if (channel != null) {
          channel.invokeMethod("pinned", eventId, null);
        }
      }
      CountdownWidgetScheduler.scheduleWidgetRefresh(context);
    } catch (JSONException e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
