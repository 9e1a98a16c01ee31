package app.input;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Runs one diagnostics source and labels what it gave: status "available" with the source's
 * values, or "unavailable" with a missingReason, so one failing source never fails a snapshot.
 */
public final class DiagnosticsSource {
    private DiagnosticsSource() {
    }

    public static Map<String, Object> capture(String source, long observedAtMs, String unit, Function0 block) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("source", source);
        result.put("observedAtMs", observedAtMs);
        if (unit != null) result.put("unit", unit);
        try {
            Object values = block.invoke();
            result.put("status", "available");
            if (values instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) values).entrySet()) {
                    result.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                result.put("value", values);
            }
        } catch (Exception error) {
            result.put("status", "unavailable");
            result.put("missingReason", error instanceof SecurityException ? "permission_denied"
                    : error instanceof UnsupportedOperationException ? "unsupported_platform"
                    : "capture_failed");
            result.put("failureClass", error.getClass().getSimpleName());
        }
        return result;
    }
}
