package com.quatetra.azruiyoi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import com.quatetra.azruiyoi.CountdownAppWidgetProvider;
import com.quatetra.azruiyoi.CountdownWidgetConfigureActivity;
import com.quatetra.azruiyoi.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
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

    /** J62: the configure screen lists the catalog; picking an event and Done binds it, redraws the widget and returns RESULT_OK. */
    @Test
    public void configureBindsTheChosenEventToTheWidget() throws Exception {
        int id = widgets.createWidget(CountdownAppWidgetProvider.class, R.layout.countdown_widget);
        assertEquals("选择事项", widgetText(id));

        Intent intent = new Intent(app, CountdownWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<CountdownWidgetConfigureActivity> controller =
                Robolectric.buildActivity(CountdownWidgetConfigureActivity.class, intent).setup();
        CountdownWidgetConfigureActivity activity = controller.get();
        assertEquals(2, activity.list.getAdapter().getCount());
        assertFalse(activity.doneButton.isEnabled());

        activity.list.performItemClick(null, 1, 1);
        assertTrue(activity.doneButton.isEnabled());
        activity.doneButton.performClick();

        assertEquals("e2", prefs.getString("event:" + id, null));
        assertEquals("Trip\nin 9 days\n2030-06-07", widgetText(id));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(WorkInfo.State.ENQUEUED, state("countdown-refresh"));
    }

    /** J63: onUpdate draws and schedules; a date change reschedules; delete drops the widget's data; disable cancels the work. */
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
