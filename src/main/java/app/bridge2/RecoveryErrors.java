/*
 * Maps an exception to one of a fixed set of recovery error codes, defaulting to
 * preparation_failed.
 */
package app.bridge2;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

public abstract class RecoveryErrors {
    public static final Set ERROR_CODES =
            ArraysKt.toSet(
                    new String[] {
                        "verification_failed",
                        "identity_mismatch",
                        "metadata_invalid",
                        "archive_unreadable",
                        "signature_unavailable",
                        "preparation_failed",
                        "storage_full",
                        "storage_unavailable",
                        "state_unavailable",
                        "download_missing"
                    });

    public static final String errorCodeOf(Exception exception) {
        String direct = exception.getMessage();
        // Only the outer exception's message is matched against the known codes; causes are not.
        if (direct != null && ERROR_CODES.contains(direct)) return direct;

        Set visited = new LinkedHashSet();
        // Walks the cause chain, and the visited set plus the self-cause check stop on cycles.
        for (Throwable throwable = exception; throwable != null && visited.add(throwable); ) {
            String message = throwable.getMessage();
            if (message == null) {
                message = "";
            }
            // Out-of-space text anywhere in the chain wins: "ENOSPC" is matched case-sensitively,
            // the phrase in any case.
            if (message.contains("ENOSPC")
                    || StringsKt.contains(message, "No space left on device", true)) {
                return "storage_full";
            }
            Throwable cause = throwable.getCause();
            if (cause == throwable) break;
            throwable = cause;
        }
        return "preparation_failed";
    }
}
