package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.CountdownAppWidgetProvider;
import com.quatetra.azruiyoi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownWidgetComponentsJobTest {
    private Application app;
    private WorkManagerImpl workManager;
    private ShadowAppWidgetManager widgets;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        workManager = TestWork.install(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        prefs = app.getSharedPreferences("countdown_widgets", 0);
        prefs.edit().putString("catalog",
                "[{\"event_id\":\"e1\",\"title\":\"Exam\",\"status\":\"in 3 days\",\"date\":\"2030-06-01\"},"
                        + "{\"event_id\":\"e2\",\"title\":\"Trip\",\"status\":\"in 9 days\",\"date\":\"2030-06-07\"}]").commit();
    }

    private String widgetText(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.countdown_widget_empty)).getText().toString();
    }

    private WorkInfo.State state(String name) throws Exception {
        List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork(name).get();
        return infos.isEmpty() ? null : infos.get(0).getState();
    }

    /** The app started, and the Dart side's events (title, date pairs) handed to the countdown channel. */
    private static void startWithEvents(Object... titleAndDate) {
        AppHarness app = new AppHarness();
        List<Object> events = new ArrayList<>();
        for (int i = 0; i < titleAndDate.length; i += 2) {
            events.add(Map.of("event_id", "e" + (i / 2 + 1), "title", titleAndDate[i], "status", "in 9 days", "date", titleAndDate[i + 1]));
        }
        app.call("com.quatetra.azruiyoi/countdown_widget", "replaceEvents", events);
    }

    /** The launcher adds a widget and opens its configure screen; the chosen event and Done bind and draw it, and RESULT_OK keeps it. */
    @Test
    public void configureBindsTheChosenEventToTheWidget() {
        startWithEvents("Exam", "2030-06-01", "Trip", "2030-06-07");
        int id = AndroidSide.widgetAdd(CountdownAppWidgetProvider.class.getName());

        AndroidSide.tap("Trip\\nin 9 days · 2030-06-07");
        AndroidSide.tap("完成");

        assertEquals("e2", prefs.getString("event:" + id, null));
        assertEquals("Trip\nin 9 days\n2030-06-07", widgetText(id));
        assertArrayEquals(new int[] {id}, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, CountdownAppWidgetProvider.class)));
        assertFalse(AndroidSide.screen().contains("完成"));
    }

    /** With no events, the empty text shows and Done stays disabled; backing out cancels, and the launcher removes the widget. */
    @Test
    public void anEmptyCatalogOffersNothingAndBackingOutRemovesTheWidget() {
        startWithEvents();
        AndroidSide.widgetAdd(CountdownAppWidgetProvider.class.getName());
        assertTrue(AndroidSide.screen().contains("\"还没有可添加的事项。\""));

        AndroidSide.tap("完成");
        assertTrue(AndroidSide.screen().matches("(?s).*Button \"完成\" \\S+ disabled\n.*"));
        AndroidSide.back();

        assertEquals(0, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, CountdownAppWidgetProvider.class)).length);
        assertFalse(AndroidSide.screen().contains("完成"));
    }

    /** onUpdate draws and schedules; a date change reschedules; delete drops the widget's data; disable cancels the work. */
    @Test
    public void providerDrawsSchedulesAndCleansUp() throws Exception {
        prefs.edit().putString("event:1", "e1").commit();
        int id = widgets.createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_widget);
        assertEquals(1, id);
        assertEquals("Exam\nin 3 days\n2030-06-01", widgetText(id));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.countdown_widget_image).getVisibility());
        assertEquals(WorkInfo.State.ENQUEUED, state("countdown-refresh"));
        assertEquals(WorkInfo.State.ENQUEUED, state("countdown-periodic"));

        workManager.cancelUniqueWork("countdown-refresh");
        workManager.pruneWork();
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.ENQUEUED, state("countdown-refresh"));

        File image = new File(new File(app.getCacheDir(), "countdown-widgets"), id + ".png");
        image.getParentFile().mkdirs();
        java.nio.file.Files.write(image.toPath(), new byte[] {1, 2, 3});
        long generation = prefs.getLong("generation", 0);
        CountdownAppWidgetProvider provider = new CountdownAppWidgetProvider();
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertNull(prefs.getString("event:" + id, null));
        assertFalse(image.exists());
        assertEquals(generation + 1, prefs.getLong("generation", 0));

        // The host has removed the last widget: it no longer counts for either provider.
        AppWidgetProviderInfo gone = new AppWidgetProviderInfo();
        gone.provider = new ComponentName("com.example.host", "Removed");
        widgets.putWidgetInfo(id, gone);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WorkInfo.State.CANCELLED, state("countdown-refresh"));
        assertEquals(WorkInfo.State.CANCELLED, state("countdown-periodic"));
    }
}
