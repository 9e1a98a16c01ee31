package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.input.AppRestrictionStore;
import app.input.RestrictionVerificationReport;
import app.input.RuleJsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRestrictionRulesTest {
    private static Map<String, Object> rule(String mode, Long endsAt, String message) {
        Map<String, Object> source = new HashMap<>();
        source.put("assistantId", " a1 ");
        source.put("assistantName", "Ann");
        source.put("message", message);
        source.put("expiryMode", mode);
        source.put("endsAt", endsAt);
        Map<String, Object> rule = new HashMap<>();
        rule.put("expiryMode", mode);
        rule.put("endsAt", endsAt);
        rule.put("sources", Collections.singletonList(source));
        return rule;
    }

    @Test
    public void rulesParseOnlyWhileInForceAndKeepCleanedSources() {
        RestrictionValue timed = RuleJsonParser.parseRule(rule("timed", 2000L, "stop\u0007\r\nnow "), 1000L);
        assertEquals("a1", ((AppRestrictionSourceValue) timed.sources.get(0)).assistantId);
        assertEquals("stop \nnow", ((AppRestrictionSourceValue) timed.sources.get(0)).message);
        assertTrue(timed.isActive(1999L));
        assertFalse(timed.isActive(2000L));
        assertNull(RuleJsonParser.parseRule(rule("timed", 1000L, "x"), 1000L));
        assertTrue(RuleJsonParser.parseRule(rule("until_user_release", null, "x"), 1000L).isActiveAt(Long.MAX_VALUE));
    }

    @Test
    public void storedRulesLoadBackAndExpiredOnesAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        RestrictionValue kept = RuleJsonParser.parseRule(rule("timed", now + 60_000L, "later"), now);
        RestrictionValue expired = RuleJsonParser.parseRule(rule("timed", now + 60_000L, "old"), now);
        // Stored the way AppRestrictionSync writes them.
        JSONObject keptJson = new JSONObject(kept.toMap());
        keptJson.put("assistantIds", new JSONArray(kept.assistantIds));
        keptJson.put("assistantNames", new JSONArray(kept.assistantNames));
        JSONObject expiredJson = new JSONObject(expired.toMap());
        expiredJson.put("endsAt", now - 1L);
        context.getSharedPreferences("asone_app_restrictions", Context.MODE_PRIVATE).edit()
            .putString("com.example.game", keptJson.toString())
            .putString("com.example.old", expiredJson.toString())
            .commit();

        Map<String, RestrictionValue> loaded = AppRestrictionStore.loadRestrictions(context);
        assertEquals(Collections.singletonMap("com.example.game", kept), loaded);
    }

    @Test
    public void theReportNamesTheFirstStepThatDidNotHold() {
        Map noUsage = RestrictionVerificationReport.buildVerificationReport(
            true, true, true, false, true, true, true, Boolean.TRUE, 1L, 1, null);
        assertEquals("usage_access", noUsage.get("phase"));

        // Two restricted regions seen, one overlay attached so far.
        WindowObservation attaching = new WindowObservation(true, true, 2, 1, null, true);
        Map partial = RestrictionVerificationReport.buildVerificationReport(
            true, true, true, true, true, true, false, null, 1L, 1, attaching);
        assertEquals("overlay_attach", partial.get("phase"));
        assertEquals("partial", partial.get("effect"));
        assertEquals(Boolean.FALSE, ((Map) partial.get("checks")).get("currentWindowCoverageVerified"));

        WindowObservation covered = new WindowObservation(true, true, 2, 2, null, true);
        assertEquals("complete", RestrictionVerificationReport.buildVerificationReport(
            true, true, true, true, true, true, false, null, 1L, 1, covered).get("phase"));

        // Clearing every rule, but an old overlay could not be removed.
        WindowObservation cleared = new WindowObservation("overlay_remove", true, true);
        assertEquals("overlay_remove", RestrictionVerificationReport.buildVerificationReport(
            true, true, false, true, true, true, false, null, 1L, 0, cleared).get("phase"));
    }
}
