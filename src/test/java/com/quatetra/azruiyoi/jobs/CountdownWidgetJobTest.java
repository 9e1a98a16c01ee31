package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.CountdownAppWidgetProvider;
import com.quatetra.azruiyoi.MainActivity;
import com.quatetra.azruiyoi.R;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** J12-J14: the countdown widget channel, its pin callback and the widget tap back into the app. */
/** Native graphics, so a widget without a rendered image really has no bitmap and shows its text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CountdownWidgetJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/countdown_widget";

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager shadowWidgets = shadowOf(widgets);

    private SharedPreferences prefs() {
        return context.getSharedPreferences("countdown_widgets", Context.MODE_PRIVATE);
    }

    private static Map<String, Object> event(String id, String title) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event_id", id);
        event.put("title", title);
        event.put("status", "3 days left");
        event.put("date", "2031-05-01");
        return event;
    }

    private boolean sentToDart(AppHarness app, String channel, String method, Object arguments) {
        for (DartExecutor.Message message : app.dart.messagesToDart()) {
            if (message.channel.equals(channel) && message.method.equals(method)
                    && java.util.Objects.equals(message.arguments, arguments)) return true;
        }
        return false;
    }

    @Test
    public void pinRequestIsCompletedByTheLauncherCallback() throws Exception {
        AppHarness app = new AppHarness();
        shadowWidgets.setRequestPinAppWidgetSupported(true);
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "isSupported", null).value);

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Map<String, Object> theme = new LinkedHashMap<>();
        theme.put("accent", "#ff0000");
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("event_id", "exam");
        args.put("theme", theme);
        args.put("square", false);
        args.put("png", png);
        DartExecutor.Reply reply = app.call(CHANNEL, "requestPinWidget", args);
        assertEquals("success", reply.kind);
        assertEquals("requested", reply.value);

        // Robolectric's launcher accepts the request at once: it places a widget and fires the callback
        // the plugin handed it, which reaches CountdownWidgetPinReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        int[] placed = widgets.getAppWidgetIds(new ComponentName(context, CountdownAppWidgetProvider.class));
        assertEquals(1, placed.length);
        int widgetId = placed[0];

        assertEquals("exam", prefs().getString("event:" + widgetId, null));
        assertTrue(prefs().getString("theme:" + widgetId, "").contains("#ff0000"));
        for (String key : prefs().getAll().keySet()) {
            assertFalse("the staged request is consumed: " + key, key.startsWith("pin:"));
        }
        assertFalse(new File(context.getCacheDir(), "countdown-widgets").list()[0].startsWith("pin-"));
        File image = new File(context.getCacheDir(), "countdown-widgets/" + widgetId + ".png");
        assertArrayEquals(png, Files.readAllBytes(image.toPath()));
        assertTrue(sentToDart(app, CHANNEL, "pinned", "exam"));
    }

    @Test
    public void replacedEventsAreDrawnOnPlacedWidgets() {
        AppHarness app = new AppHarness();
        int widgetId = shadowWidgets.createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_widget);
        prefs().edit().putString("event:" + widgetId, "trip").apply();

        List<Object> events = Arrays.asList(event("exam", "Exam"), event("trip", "Trip to Kyoto"));
        DartExecutor.Reply replaced = app.call(CHANNEL, "replaceEvents", events);
        assertEquals("success", replaced.kind);
        assertNull(replaced.value);

        View view = shadowWidgets.getViewFor(widgetId);
        TextView text = view.findViewById(R.id.countdown_widget_empty);
        assertEquals("Trip to Kyoto\n3 days left\n2031-05-01", text.getText().toString());
        assertTrue(prefs().getString("catalog", "").contains("Trip to Kyoto"));

        DartExecutor.Reply refreshed = app.call(CHANNEL, "refreshWidgets", null);
        assertEquals("success", refreshed.kind);
        assertNull(refreshed.value);
    }

    @Test
    public void widgetTapOpensTheAppAtItsEvent() {
        AppHarness app = new AppHarness();
        int widgetId = shadowWidgets.createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_widget);
        prefs().edit().putString("event:" + widgetId, "exam").apply();
        app.call(CHANNEL, "replaceEvents", Arrays.asList(event("exam", "Exam")));

        // The user taps the widget: its click intent starts MainActivity.
        shadowWidgets.getViewFor(widgetId).findViewById(R.id.countdown_widget_root).performClick();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull("the tap starts an activity", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        app.controller.newIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sentToDart(app, CHANNEL, "openEvent", "exam"));
    }
}
