/*
 * Converts arguments of a Flutter MethodCall into WorkManager settings: a backoff policy and
 * delay, a Constraints object and an out-of-quota policy code. Enum names are matched in any
 * letter case by upper-casing with Locale.ROOT. An unreadable value falls back to a default
 * instead of failing the call.
 */
package app.input;

import io.flutter.plugin.common.MethodCall;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import app.support.BackoffConfig;
import app.support.Diagnostics;
import app.support.WorkRequestOptions;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import java.util.LinkedHashSet;
import java.util.Locale;

public abstract class WorkSpecParser {

    /**
     * Returns null when no backoffPolicyType is given. Otherwise a missing delay becomes 0 ms.
     */
    public static BackoffConfig parseBackoffPolicy(MethodCall call, WorkRequestOptions hints) {
        if (call.argument("backoffPolicyType") == null) {
            return null;
        }
        // 1 = exponential, 2 = linear; an unreadable value keeps the exponential default
        int policy = 1;
        try {
            String str = (String) call.argument("backoffPolicyType");
            Intrinsics.checkNotNull(str);
            // Locale.ROOT keeps upper-casing independent of the device locale; for example, i does
            // not turn into a dotted capital under a Turkish locale.
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            str = upperCase;
            if (str == null) {
                throw new NullPointerException("Name is null");
            }
            // Example: "linear" upper-cases to LINEAR and sets 2. Any other name throws, and the
            // catch leaves policy at 1.
            if (!str.equals("EXPONENTIAL")) {
                if (!str.equals("LINEAR")) {
                    throw new IllegalArgumentException("No enum constant androidx.work.BackoffPolicy.".concat(str));
                }
                policy = 2;
            }
        } catch (Exception ignored) {
            int level = Diagnostics.level;
        }
        Integer num = (Integer) call.argument("backoffDelayInMilliseconds");
        return new BackoffConfig(num != null ? num.intValue() : 0L, policy);
    }

    public static Constraints parseConstraints(MethodCall call) {
        int networkType;
        try {
            String str = (String) call.argument("networkType");
            Intrinsics.checkNotNull(str);
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            networkType = androidx.fragment.app.D0_2.E(upperCase);
        } catch (Exception ignored) {
            int level = Diagnostics.level;
            // A missing networkType, which makes checkNotNull throw, or any parse failure falls
            // back to 1.
            networkType = 1;
        }
        Boolean bool = (Boolean) call.argument("requiresBatteryNotLow");
        boolean booleanValue = bool != null ? bool.booleanValue() : false;
        Boolean bool2 = (Boolean) call.argument("requiresCharging");
        boolean booleanValue2 = bool2 != null ? bool2.booleanValue() : false;
        Boolean bool3 = (Boolean) call.argument("requiresDeviceIdle");
        boolean booleanValue3 = bool3 != null ? bool3.booleanValue() : false;
        Boolean bool4 = (Boolean) call.argument("requiresStorageNotLow");
        Intrinsics.checkNotNullParameter(networkType, "networkType");
        // networkType is 1-based, so 1 picks NetworkType.values()[0]. Each absent boolean flag
        // defaults to false.
        return new Constraints(NetworkType.values()[networkType - 1], booleanValue2, booleanValue3, booleanValue, bool4 != null ? bool4.booleanValue() : false, -1L, -1L, CollectionsKt.toSet(new LinkedHashSet()));
    }

    /**
     * Returns 1 for RUN_AS_NON_EXPEDITED_WORK_REQUEST and 2 for DROP_WORK_REQUEST, in any letter
     * case. A missing or unknown name is caught and returns 0.
     */
    public static int parseOutOfQuotaPolicy(MethodCall call) {
        try {
            String str = (String) call.argument("outOfQuotaPolicy");
            Intrinsics.checkNotNull(str);
            String upperCase = str.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
            str = upperCase;
            if (str == null) {
                throw new NullPointerException("Name is null");
            }
            int policy;
            if (str.equals("RUN_AS_NON_EXPEDITED_WORK_REQUEST")) {
                policy = 1;
            } else {
                if (!str.equals("DROP_WORK_REQUEST")) {
                    throw new IllegalArgumentException("No enum constant androidx.work.OutOfQuotaPolicy.".concat(str));
                }
                policy = 2;
            }
            return policy;
        } catch (Exception ignored) {
            int level = Diagnostics.level;
            return 0;
        }
    }
}
