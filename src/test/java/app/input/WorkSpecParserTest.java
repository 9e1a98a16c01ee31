package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import app.support.BackoffConfig;
import app.support.WorkRequestOptions;
import io.flutter.plugin.common.MethodCall;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class WorkSpecParserTest {

    private static MethodCall spec(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new MethodCall("registerOneOffTask", args);
    }

    @Test
    public void backoffPolicyIsReadCaseInsensitivelyAndFallsBackToExponential() {
        assertNull(WorkSpecParser.parseBackoffPolicy(spec(), WorkRequestOptions.ONE_OFF));

        BackoffConfig linear = WorkSpecParser.parseBackoffPolicy(
                spec("backoffPolicyType", "linear", "backoffDelayInMilliseconds", 30000), WorkRequestOptions.ONE_OFF);
        assertEquals(2, linear.policy);
        assertEquals(30000L, linear.delay);

        BackoffConfig unreadable = WorkSpecParser.parseBackoffPolicy(spec("backoffPolicyType", "sometimes"), WorkRequestOptions.PERIODIC);
        assertEquals(1, unreadable.policy);
        assertEquals(0L, unreadable.delay);
    }

    @Test
    public void constraintsKeepEachRequirementInItsPlace() {
        Constraints c = WorkSpecParser.parseConstraints(spec(
                "networkType", "unmetered", "requiresCharging", true, "requiresStorageNotLow", true));
        assertEquals(NetworkType.UNMETERED, c.getRequiredNetworkType());
        assertTrue(c.requiresCharging());
        assertTrue(c.requiresStorageNotLow());
        assertFalse(c.requiresBatteryNotLow());
        assertFalse(c.requiresDeviceIdle());

        // An unknown or missing network type does not require a network.
        Constraints fallback = WorkSpecParser.parseConstraints(spec("networkType", "satellite", "requiresBatteryNotLow", true));
        assertEquals(NetworkType.NOT_REQUIRED, fallback.getRequiredNetworkType());
        assertTrue(fallback.requiresBatteryNotLow());
        assertFalse(fallback.requiresCharging());
    }

    @Test
    public void outOfQuotaPolicyIsZeroUnlessNamed() {
        assertEquals(1, WorkSpecParser.parseOutOfQuotaPolicy(spec("outOfQuotaPolicy", "run_as_non_expedited_work_request")));
        assertEquals(2, WorkSpecParser.parseOutOfQuotaPolicy(spec("outOfQuotaPolicy", "DROP_WORK_REQUEST")));
        assertEquals(0, WorkSpecParser.parseOutOfQuotaPolicy(spec("outOfQuotaPolicy", "later")));
        assertEquals(0, WorkSpecParser.parseOutOfQuotaPolicy(spec()));
    }
}
