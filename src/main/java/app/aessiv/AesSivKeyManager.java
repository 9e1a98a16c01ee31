package app.aessiv;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bridge2.CameraBridge;
import app.bridge2.CameraController;
import app.bridge2.FrameRequest;
import app.bridge2.PendingStart;
import app.bridge2.ResultCallback;
import app.channel.TaskRunnable;
import app.input.ImageCompressor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

/**
 * Method-call handler picked by kind: 8 is the call camera (call_camera), 9 the chat image
 * decoder (chat_image_decode). Each kind's branch stands alone.
 */
public final class AesSivKeyManager implements MethodChannel.MethodCallHandler {
    public final int kind;

    public AesSivKeyManager(int kind) {
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            case 8: {
                // call_camera: start/stop the in-call camera, grab one JPEG frame, read the state.
                CameraController session = CameraBridge.cameraSession;
                String method = call.method;
                if ("start".equals(method)) {
                    String sessionId = call.argument("sessionId");
                    String facing = call.argument("facing");
                    PendingStart request = new PendingStart(sessionId != null ? sessionId : "", facing != null ? facing : "front", result);
                    if (CameraBridge.pendingRequest != null) {
                        result.error("CAMERA_BUSY", null, null);
                        return;
                    }
                    CameraBridge.setDisplayListening(true);
                    Activity activity = (Activity) CameraBridge.activityRef.get();
                    if (CameraBridge.appContext != null && ContextCompat.checkSelfPermission(CameraBridge.appContext, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        if (activity == null) {
                            if (session == null || session.sessionId == null) {
                                CameraBridge.setDisplayListening(false);
                            }
                            result.error("CAMERA_PERMISSION_DENIED", null, null);
                            return;
                        }
                        // MainActivity answers request code 7314 and starts the capture then.
                        CameraBridge.pendingRequest = request;
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 7314);
                        return;
                    }
                    CameraBridge.startCapture(request);
                } else if ("stop".equals(method)) {
                    if (session == null) {
                        result.success(null);
                        return;
                    }
                    session.close(call.argument("sessionId"), new ResultCallback(result, 0));
                    if (session.sessionId == null) {
                        CameraBridge.setDisplayListening(false);
                    }
                } else if ("captureFrame".equals(method)) {
                    String sessionId = call.argument("sessionId");
                    if (session == null || !session.previewEnabled || sessionId == null || !sessionId.equals(session.sessionId)) {
                        result.error("CAMERA_NOT_RUNNING", null, null);
                        return;
                    }
                    Number maxDimension = call.argument("maxDimension");
                    Number quality = call.argument("quality");
                    ResultCallback complete = new ResultCallback(result, 0);
                    FrameRequest request = new FrameRequest(session.generation, sessionId,
                            maxDimension != null ? maxDimension.intValue() : 640,
                            quality != null ? quality.intValue() : 80, complete);
                    // One frame request at a time; the reader thread claims it with the next image.
                    if (!session.pendingCapture.compareAndSet(null, request)) {
                        result.error("CAMERA_FRAME_BUSY", null, null);
                        return;
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(session, request, complete, 5), 3000L);
                } else if ("state".equals(method)) {
                    result.success(session != null ? session.toEventMap(null) : null);
                } else {
                    result.notImplemented();
                }
                return;
            }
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
