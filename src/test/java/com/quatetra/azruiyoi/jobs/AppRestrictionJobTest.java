package com.quatetra.azruiyoi.jobs;

import app.automation.CapabilityPlugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.input.AppRestrictionStore;

import com.quatetra.azruiyoi.AndroidSide;
import com.quatetra.azruiyoi.AppHarness;
import com.quatetra.azruiyoi.capability.adapters.AppRestrictionAccessibilityService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRestrictionJobTest {
    private static final Map<String, Object> GAME_RULE =
        Map.of("packageName", "com.example.game", "expiryMode", "until_user_release");

    @After
    public void disconnect() {
        AppRestrictionAccessibilityService.instance = null;
        AppRestrictionStore.setEnabled(false);
    }

    @Test
    public void syncStoresTheRulesVerifiesThemAndRefusesToBlockThisApp() {
        AppHarness app = new AppHarness();

        DartExecutor.Reply sync = app.call(CapabilityPlugin.CHANNEL, "syncAppRestrictions", Map.of("restrictions", List.of(GAME_RULE)));
        assertEquals(String.valueOf(sync), "success", sync.kind);
        SharedPreferences prefs = app.activity.getSharedPreferences("asone_app_restrictions", Context.MODE_PRIVATE);
        assertEquals(java.util.Set.of("com.example.game"), prefs.getAll().keySet());
        assertEquals(Boolean.TRUE, app.call(CapabilityPlugin.CHANNEL, "verifyAppRestrictionRules",
            Map.of("restrictions", List.of(GAME_RULE))).value);
        // A rule two assistants asked for verifies whatever order its sources come in.
        Map<String, Object> shared = Map.of("packageName", "com.example.video", "expiryMode", "until_user_release",
            "sources", List.of(Map.of("assistantId", "b", "assistantName", "B"), Map.of("assistantId", "a", "assistantName", "A")));
        app.call(CapabilityPlugin.CHANNEL, "syncAppRestrictions", Map.of("restrictions", List.of(GAME_RULE, shared)));
        assertEquals(Boolean.TRUE, app.call(CapabilityPlugin.CHANNEL, "verifyAppRestrictionRules",
            Map.of("restrictions", List.of(GAME_RULE, shared))).value);

        DartExecutor.Reply own = app.call(CapabilityPlugin.CHANNEL, "syncAppRestrictions", Map.of("restrictions",
            List.of(Map.of("packageName", app.activity.getPackageName(), "expiryMode", "until_user_release"))));
        assertEquals("validation", ((Map<?, ?>) own.value).get("phase"));
        assertEquals(java.util.Set.of("com.example.game", "com.example.video"), prefs.getAll().keySet());

        DartExecutor.Reply waited = app.call(CapabilityPlugin.CHANNEL, "waitForAppRestrictionService", Map.of("timeoutMs", 200));
        assertEquals(Boolean.FALSE, waited.value);
    }

    /** The accessibility service, connected once the user turns it on in Settings, sends a restricted app in front home. */
    @Test
    public void connectedServiceSendsTheRestrictedForegroundAppHome() {
        Context context = RuntimeEnvironment.getApplication();
        UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
        shadowOf(usage).addEvent("com.example.game", System.currentTimeMillis() - 1_000, UsageEvents.Event.ACTIVITY_RESUMED);
        AppHarness app = new AppHarness();
        AndroidSide.grant(Manifest.permission.BIND_ACCESSIBILITY_SERVICE);
        AppRestrictionAccessibilityService service = AppRestrictionAccessibilityService.instance;

        assertEquals(Boolean.TRUE, app.call(CapabilityPlugin.CHANNEL, "waitForAppRestrictionService", Map.of()).value);
        // With crash evidence switched on, the restriction diagnostics record what the service sees.
        app.call("com.quatetra.azruiyoi/recovery", "configureNativeCrashEvidence", Map.of("enabled", true));
        DartExecutor.Reply sync = app.call(CapabilityPlugin.CHANNEL, "syncAppRestrictions", Map.of("restrictions", List.of(GAME_RULE)));

        assertEquals(String.valueOf(sync), "success", sync.kind);
        assertTrue(String.valueOf(sync.value),
            shadowOf(service).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_HOME));
        Map<?, ?> checks = (Map<?, ?>) ((Map<?, ?>) sync.value).get("checks");
        assertEquals(true, checks.get("serviceConnected"));
        assertEquals(true, checks.get("homeEnforcementSucceeded"));
        Map<?, ?> diagnostic = (Map<?, ?>) ((Map<?, ?>) sync.value).get("restrictionDiagnostic");
        assertEquals(true, diagnostic.get("restrictionDiagnosticEnabled"));
        assertFalse(((List<?>) diagnostic.get("restrictionWindowEvents")).isEmpty());
    }
}
