package app.aessiv;

import app.input.ImageCompressor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

/**
 * Method-call handler picked by kind: 8 answers the call camera channel, 9 the chat image decode
 * channel (registered on a background task queue, so the work runs off the main thread).
 */
public final class AesSivKeyManager implements MethodChannel.MethodCallHandler {
    public final int kind;

    public AesSivKeyManager(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            case 9: {
                // compress{bytes, maxOutputBytes, maxUnits, allowTiling}: re-encodes a chat image
                // within the byte budget, in at most maxUnits parts. The reply is the list of parts,
                // or null when the image cannot be decoded or fitted.
                if (!"compress".equals(call.method)) {
                    result.notImplemented();
                    return;
                }
                Object rawBytes = call.argument("bytes");
                Object rawBudget = call.argument("maxOutputBytes");
                Object rawUnits = call.argument("maxUnits");
                if (!(rawBytes instanceof byte[]) || !(rawBudget instanceof Number) || !(rawUnits instanceof Number)
                        || ((Number) rawBudget).intValue() <= 0 || ((Number) rawUnits).intValue() <= 0) {
                    result.error("INVALID_ARGUMENT", "bytes, maxOutputBytes and maxUnits are required", null);
                    return;
                }
                boolean allowTiling = Boolean.TRUE.equals(call.argument("allowTiling"));
                List<Map<String, Object>> parts;
                try {
                    parts = ImageCompressor.INSTANCE.compressImageBytes(((Number) rawBudget).intValue(),
                            ((Number) rawUnits).intValue(), allowTiling, (byte[]) rawBytes);
                } catch (Exception | OutOfMemoryError e) {
                    result.error("DECODE_FAILED", e.getMessage(), null);
                    return;
                }
                result.success(parts);
                return;
            }
            default:
                result.notImplemented();
        }
    }
}
