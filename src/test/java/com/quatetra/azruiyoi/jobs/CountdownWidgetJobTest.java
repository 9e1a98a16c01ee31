package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.CountdownAppWidgetProvider;
import com.quatetra.azruiyoi.CountdownSquareWidgetProvider;
import com.quatetra.azruiyoi.FreshProcess;
import com.quatetra.azruiyoi.MainActivity;
import com.quatetra.azruiyoi.R;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The countdown widget channel, its pin callback and the widget tap back into the app. */
/** Native graphics, so a widget without a rendered image really has no bitmap and shows its text. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CountdownWidgetJobTest {
    private static final String CHANNEL = "com.quatetra.azruiyoi/countdown_widget";

    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager shadowWidgets = shadowOf(widgets);
    /** A 4x4 PNG, as the Dart side renders a widget. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");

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

    private static boolean sentToDart(DartExecutor dart, String channel, String method, Object arguments) {
        for (DartExecutor.Message message : dart.messagesToDart()) {
            if (message.channel.equals(channel) && message.method.equals(method)
                    && java.util.Objects.equals(message.arguments, arguments)) return true;
        }
        return false;
    }

    /** The Dart side asks to pin a widget for the event; the launcher places it. Returns the placed widget's id. */
    private int pin(AppHarness app, String eventId, boolean square, byte[] png) {
        Map<String, Object> args = new LinkedHashMap<>();
        args.put("event_id", eventId);
        args.put("theme", Map.of("accent", "#ff0000"));
        args.put("square", square);
        args.put("png", png);
        DartExecutor.Reply reply = app.call(CHANNEL, "requestPinWidget", args);
        assertEquals("success", reply.kind);
        assertEquals("requested", reply.value);
        int[] placed = widgets.getAppWidgetIds(new ComponentName(context,
                square ? CountdownSquareWidgetProvider.class : CountdownAppWidgetProvider.class));
        return placed[placed.length - 1];
    }

    private int imageVisibility(int widgetId) {
        return shadowWidgets.getViewFor(widgetId).findViewById(R.id.countdown_widget_image).getVisibility();
    }

    @Test
    public void pinRequestIsCompletedByTheLauncherCallback() throws Exception {
        AppHarness app = new AppHarness();
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "isSupported", null).value);
        app.call(CHANNEL, "replaceEvents", Arrays.asList(event("exam", "Exam")));

        // The launcher places the widget and fires the callback the plugin handed it, which reaches
        // CountdownWidgetPinReceiver: it binds the widget and shows the image the Dart side rendered.
        int widgetId = pin(app, "exam", false, PNG);
        assertTrue(sentToDart(app.dart, CHANNEL, "pinned", "exam"));
        assertEquals("exam", prefs().getString("event:" + widgetId, null));
        assertTrue(prefs().getString("theme:" + widgetId, "").contains("#ff0000"));
        for (String key : prefs().getAll().keySet()) {
            assertFalse("the staged request is consumed: " + key, key.startsWith("pin:"));
        }
        assertFalse(new File(context.getCacheDir(), "countdown-widgets").list()[0].startsWith("pin-"));
        assertEquals(View.VISIBLE, imageVisibility(widgetId));
    }

    /** Replaced events are drawn as text; the headless engine's update of the snapshot it rendered draws the image. */
    @Test
    public void replacedEventsAndRenderedUpdatesAreDrawnOnPlacedWidgets() {
        AppHarness app = new AppHarness();
        int widgetId = pin(app, "trip", true, null);

        List<Object> events = Arrays.asList(event("exam", "Exam"), event("trip", "Trip to Kyoto"));
        DartExecutor.Reply replaced = app.call(CHANNEL, "replaceEvents", events);
        assertEquals("success", replaced.kind);
        assertNull(replaced.value);
        TextView text = shadowWidgets.getViewFor(widgetId).findViewById(R.id.countdown_widget_empty);
        assertEquals("Trip to Kyoto\n3 days left\n2031-05-01", text.getText().toString());
        assertTrue(prefs().getString("catalog", "").contains("Trip to Kyoto"));

        Map<?, ?> snapshot = (Map<?, ?>) app.call(CHANNEL, "snapshot", null).value;
        Map<?, ?> binding = (Map<?, ?>) ((List<?>) snapshot.get("bindings")).get(0);
        assertEquals(Boolean.TRUE, binding.get("square"));
        Map<String, Object> rendered = new LinkedHashMap<>();
        rendered.put("id", widgetId);
        rendered.put("event_id", "trip");
        rendered.put("png", PNG);
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("generation", ((Number) snapshot.get("generation")).longValue() - 1);
        update.put("catalog", events);
        update.put("widgets", Arrays.asList(rendered));
        assertEquals("an older snapshot's images are dropped", Boolean.FALSE, app.call(CHANNEL, "update", update).value);
        update.put("generation", snapshot.get("generation"));
        assertEquals(Boolean.TRUE, app.call(CHANNEL, "update", update).value);
        assertEquals(View.VISIBLE, imageVisibility(widgetId));

        DartExecutor.Reply refreshed = app.call(CHANNEL, "refreshWidgets", null);
        assertEquals("success", refreshed.kind);
        assertNull(refreshed.value);
    }

    @Test
    public void widgetTapOpensTheAppAtItsEvent() {
        AppHarness app = new AppHarness();
        app.call(CHANNEL, "replaceEvents", Arrays.asList(event("exam", "Exam")));
        int widgetId = pin(app, "exam", false, null);

        // The user taps the widget: its click intent reaches the running MainActivity, on each tap.
        AndroidSide.widgetTap(widgetId);
        assertTrue(sentToDart(app.dart, CHANNEL, "openEvent", "exam"));
        AndroidSide.widgetTap(widgetId);
        assertEquals(2, app.dart.messagesToDart().stream().filter(m -> m.method.equals("openEvent")).count());
    }

    /** On a cold start, the tap's intent launches the app, whose Dart side is told the event. */
    @Test
    public void widgetTapOnAColdStartOpensTheAppAtItsEvent() {
        FreshProcess.start();
        Intent tap = new Intent(context, MainActivity.class).setAction("com.quatetra.azruiyoi.action.OPEN_COUNTDOWN")
                .putExtra("countdown_event_id", "e1");
        MainActivity activity = AndroidSide.launch(MainActivity.class, tap).get();
        assertTrue(sentToDart(activity.getFlutterEngine().getDartExecutor(), CHANNEL, "openEvent", "e1"));
    }
}
