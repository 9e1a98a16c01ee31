package app.overlay;

import android.content.Context;
import android.content.Intent;

import com.quatetra.azruiyoi.VoiceCallService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method-call handler of the overlay channels, picked by kind: 1 is the music overlay
 * (music_overlay), 2 the voice call (voice_call). Each kind's branch stands alone.
 */
public final class OverlayPlugin implements MethodChannel.MethodCallHandler {
    public final Context context;
    public final int kind;

    public OverlayPlugin(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            case 2: {
                // voice_call: start, update and stop the call's foreground service and bubble.
                String method = call.method;
                if ("start".equals(method)) {
                    Intent intent = new Intent(this.context, VoiceCallService.class);
                    String label = call.argument("label");
                    if (label != null) {
                        intent.putExtra("label", label);
                    }
                    try {
                        this.context.startForegroundService(intent);
                        result.success(true);
                    } catch (RuntimeException e) {
                        result.error("CALL_SERVICE_FAILED", e.getMessage(), null);
                    }
                } else if ("update".equals(method)) {
                    VoiceCallService service = VoiceCallService.instance;
                    if (service == null) {
                        result.error("CALL_NOT_STARTED", null, null);
                        return;
                    }
                    String label = call.argument("label");
                    if (label != null) {
                        service.label = label;
                    }
                    result.success(service.setForegroundState(true));
                } else if ("stop".equals(method)) {
                    VoiceCallService service = VoiceCallService.instance;
                    if (service != null) {
                        service.endCall();
                    } else {
                        this.context.stopService(new Intent(this.context, VoiceCallService.class));
                    }
                    result.success(null);
                } else if ("isActive".equals(method)) {
                    VoiceCallService service = VoiceCallService.instance;
                    result.success(service != null && service.isInCall());
                } else {
                    result.notImplemented();
                }
                return;
            }
            default:
                result.notImplemented();
        }
    }
}
