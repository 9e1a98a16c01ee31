package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.bridge2.MusicOverlay;
import app.bridge2.MusicOverlayState;

import com.quatetra.azruiyoi.VoiceCallService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Method-call handler of the app's floating windows; the kind picks the channel it serves.
 * Kind 1: com.quatetra.azruiyoi/music_overlay (MainActivity). Kind 2: com.quatetra.azruiyoi/voice_call.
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
        switch (kind) {
            case 1:
                onMusicOverlayCall(call, result);
                break;
            case 2: {
                // voice_call: start, update ({label, muted}) and stop the call's foreground service and bubble.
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
                    Boolean muted = call.argument("muted");
                    if (muted != null) {
                        service.muted = muted;
                        if (service.bubble != null) {
                            service.bubble.dragging = muted;
                        }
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
                break;
        }
    }

    /**
     * Kind 1, the music mini-player. update {visible, identity, text, playing, canToggle, accent,
     * surface, textColor, tinted, title, subtitle, canPrevious, canNext, onAccent} sets the state
     * the window shows while the app is in the background; hide drops it; canDrawOverlays and
     * requestOverlayPermission handle the overlay permission. The window's buttons come back to
     * Dart as restore, previous, toggle, next and end {identity} (MusicOverlay.dispatchAction).
     */
    private void onMusicOverlayCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "update":
                MusicOverlay.state = new MusicOverlayState(
                        flag(call, "visible"),
                        text(call, "identity"),
                        text(call, "text"),
                        flag(call, "playing"),
                        flag(call, "canToggle"),
                        color(call, "accent"),
                        color(call, "surface"),
                        color(call, "textColor"),
                        flag(call, "tinted"),
                        text(call, "title"),
                        text(call, "subtitle"),
                        flag(call, "canPrevious"),
                        flag(call, "canNext"),
                        color(call, "onAccent"));
                try {
                    MusicOverlay.refresh();
                } catch (RuntimeException e) {
                    result.error("MUSIC_OVERLAY_FAILED", e.getMessage(), null);
                    break;
                }
                result.success(null);
                break;
            case "hide":
                MusicOverlay.dispose();
                result.success(null);
                break;
            case "canDrawOverlays":
                result.success(Settings.canDrawOverlays(context));
                break;
            case "requestOverlayPermission": {
                boolean opened;
                try {
                    context.startActivity(new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    opened = true;
                } catch (RuntimeException e) {
                    opened = false;
                }
                result.success(opened);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    private static boolean flag(MethodCall call, String key) {
        Boolean value = call.argument(key);
        return value != null && value;
    }

    private static String text(MethodCall call, String key) {
        String value = call.argument(key);
        return value != null ? value : "";
    }

    /** Dart sends ARGB colours above 0x7fffffff as 64-bit numbers; the low 32 bits are the colour. */
    private static int color(MethodCall call, String key) {
        Number value = call.argument(key);
        return value != null ? value.intValue() : 0;
    }
}
