package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatetra.azruiyoi.AppHarness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {
    @Test
    public void setAlarmHandsTheClockAppAFutureAlarm() {
        AppHarness app = new AppHarness();
        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.SetAlarm");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter filter = new IntentFilter("android.intent.action.SET_ALARM");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(clock, filter);
        String inAWeek = LocalDate.now().plusDays(7).toString();

        DartExecutor.Reply reply = app.call(CapabilityPlugin.CHANNEL, "setAlarm",
            Map.of("localDate", inAWeek, "hour", 7, "minute", 30, "label", " Gym ", "repeatDays", List.of(1, 7)));

        assertEquals(String.valueOf(reply), "success", reply.kind);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.SET_ALARM", started.getAction());
        assertEquals(7, started.getIntExtra("android.intent.extra.alarm.HOUR", -1));
        assertEquals(30, started.getIntExtra("android.intent.extra.alarm.MINUTES", -1));
        assertEquals("Gym", started.getStringExtra("android.intent.extra.alarm.MESSAGE"));
        // ISO Monday and Sunday are Calendar's 2 and 1.
        assertEquals(new ArrayList<>(List.of(2, 1)), started.getIntegerArrayListExtra("android.intent.extra.alarm.DAYS"));
        Map<?, ?> outcome = (Map<?, ?>) reply.value;
        assertEquals(Boolean.FALSE.equals(outcome.get("verified")) ? "needs_user_confirmation" : "success", outcome.get("status"));
        assertEquals(started.getBooleanExtra("android.intent.extra.alarm.SKIP_UI", false), outcome.get("verified"));
    }
}
