/*
 * Owns the Flutter method channel for call audio routing and allows at most one route change in
 * flight. requestRoute runs a routing action. On Android 12+, an accepted but unconfirmed change
 * is stored as a PendingCall, a device-change listener is registered and a TaskRunnable is posted
 * for 1.5 s later. verifyPending settles the change once the router reports "verified" or
 * "failed"; it runs right after the action and on every communication-device change. cancelPending
 * can also settle it. finishPending is the common exit: it unregisters, rolls back unverified
 * changes and answers Flutter.
 */
package app.bridge2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.bridge.PluginBridge;
import app.channel.TaskRunnable;
import app.channels.ChannelHandler;
import app.input.StaticSlotHolderA;

public final class CallAudioController implements FlutterEngine.EngineLifecycleListener {
    public final FlutterEngine engine;
    public final PluginBridge audioHelper;
    public final MethodChannel channel;
    public final CallAudioRouter router;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The one in-flight change, or null. requestRoute refuses new work while it is set, and
     * finishPending clears it before replying, so each stored Result is answered once.
     */
    public PendingCall pending;
    public boolean released;

    public CallAudioController(Context context, FlutterEngine flutterEngine) {
        this.engine = flutterEngine;
        this.audioHelper = new PluginBridge(context);
        this.router = new CallAudioRouter(this.audioHelper);
        this.channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.quatetra.azruiyoi/call_audio_device");
        this.channel.setMethodCallHandler(new ChannelHandler(5, this));
        flutterEngine.addEngineLifecycleListener(this);
    }

    // The names ChannelHandler kind 5 uses for the router, the released flag, the owner argument,
    // cancelPending and requestRoute.
    public final CallAudioRouter getAudioSessions() {
        return this.router;
    }

    public final boolean getClosed() {
        return this.released;
    }

    public static String sessionId(MethodCall call) {
        return getOwner(call);
    }

    public final void clearSession(String owner) {
        cancelPending(owner);
    }

    public final void runOnSession(String owner, MethodChannel.Result result, Function0 action) {
        requestRoute(owner, result, action);
    }

    public static String getOwner(MethodCall call) {
        // "owner" is mandatory for every routed call. A missing value throws
        // IllegalArgumentException and a non-String throws ClassCastException.
        Object owner = call.argument("owner");
        if (owner != null) {
            return (String) owner;
        }
        throw new IllegalArgumentException("Required value was null.");
    }

    public final void cancelPending(String owner) {
        // A null owner cancels whatever is pending. A non-null owner only cancels its own change,
        // e.g. owner "b" leaves owner "a"'s request alone.
        if (owner != null) {
            PendingCall current = this.pending;
            if (!Intrinsics.areEqual(current != null ? current.owner : null, owner)) {
                return;
            }
        }
        // "rejected" is never "verified", so a cancelled change is always rolled back.
        finishPending(new CallRouteResult(14, "rejected", false), true);
    }

    public final void release(boolean z) {
        // release runs its steps only once; later calls return here.
        if (this.released) {
            return;
        }
        this.released = true;
        cancelPending(null);
        CallAudioRouter deviceRouter = this.router;
        String str = (String) deviceRouter.n;
        if (str != null) {
            deviceRouter.E(str);
        }
        this.channel.setMethodCallHandler(null);
        if (z) {
            this.engine.removeEngineLifecycleListener(this);
        }
    }

    public final void verifyPending() {
        PendingCall current = this.pending;
        if (current == null) {
            return;
        }
        CallRouteResult routeResult = this.router.A(current.owner, current.target);
        // Any other status leaves the change pending so a later device-change callback can check
        // again. "failed" also triggers the rollback in finishPending.
        if (Intrinsics.areEqual(routeResult.status, "verified") || Intrinsics.areEqual(routeResult.status, "failed")) {
            finishPending(routeResult, true ^ Intrinsics.areEqual(routeResult.status, "verified"));
        }
    }

    public final void finishPending(CallRouteResult callRouteResult, boolean z) {
        PendingCall current = this.pending;
        if (current == null) {
            return;
        }
        // Clearing pending first makes any later finishPending, verifyPending or cancelPending
        // call a no-op for this change.
        this.pending = null;
        this.handler.removeCallbacks(current.timeout);
        ((AudioManager) this.audioHelper.delegate).removeOnCommunicationDeviceChangedListener(current.listener);
        // Rollback runs only when requested and the change did not verify. On Android 12+, while
        // router.Q accepts the owner, the previous device is selected again; the route is cleared
        // when there was no previous device or reselecting returns false.
        if (z && !Intrinsics.areEqual(callRouteResult.status, "verified")) {
            try {
                CallAudioRouter deviceRouter = this.router;
                String str = current.owner;
                CallCommunicationDevice device = current.previous;
                PluginBridge pluginBridge = (PluginBridge) deviceRouter.l;
                if (deviceRouter.Q(str) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (device == null) {
                        pluginBridge.clearCommunicationDevice2();
                    } else if (!pluginBridge.selectCommunicationDevice(device.deviceId)) {
                        pluginBridge.clearCommunicationDevice2();
                    }
                }
            } catch (Exception e) {
            }
        }
        // Sent even when the rollback threw, since those exceptions are swallowed above.
        current.result.success(callRouteResult.toMap());
    }

    public final void requestRoute(String str, MethodChannel.Result result, Function0 action) {
        if (this.pending != null) {
            // A second request gets the CALL_AUDIO_BUSY error instead of being queued.
            result.error("CALL_AUDIO_BUSY", "请等待当前路由切换", null);
            return;
        }
        PluginBridge helper = this.audioHelper;
        helper.getClass();
        AudioManager audioManager = (AudioManager) helper.delegate;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            result.success(((CallRouteResult) action.invoke()).toMap());
            return;
        }
        PluginBridge pluginBridge = (PluginBridge) this.router.l;
        CallCommunicationDevice previous = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? pluginBridge.currentCommunicationDevice() : null;
        CommunicationDeviceListener listener = new CommunicationDeviceListener(this);
        // The listener is registered before the action runs so a change made by the action is not
        // missed. PostingExecutor kind 0 delivers its callbacks through the main-thread handler.
        audioManager.addOnCommunicationDeviceChangedListener(new PostingExecutor(0, this), listener);
        try {
            CallRouteResult routeResult = (CallRouteResult) action.invoke();
            CallCommunicationDevice target = routeResult.requested;
            // Nothing to wait for when the action was refused, is already verified, or named no
            // target, so the listener is removed and the reply sent at once.
            if (!routeResult.accepted || Intrinsics.areEqual(routeResult.status, "verified") || target == null) {
                audioManager.removeOnCommunicationDeviceChangedListener(listener);
                result.success(routeResult.toMap());
                return;
            }
            TaskRunnable timeout = new TaskRunnable(this, str, target, 4);
            this.pending = new PendingCall(str, target, previous, result, listener, timeout);
            this.handler.postDelayed(timeout, 1500L);
            // Checks once immediately, because the route may already match before any callback
            // arrives.
            verifyPending();
        } catch (Exception e) {
            audioManager.removeOnCommunicationDeviceChangedListener(listener);
            throw e;
        }
    }

    @Override
    public final void onEngineWillDestroy() {
        release(false);
        // The shared slot is cleared only when it still points at this controller.
        if (StaticSlotHolderA.converterSlot == this) {
            StaticSlotHolderA.converterSlot = null;
        }
    }

    @Override
    public final void onPreEngineRestart() {
        // A restart drops the pending change and calls router.E with router.n when set. It keeps
        // the channel handler and the released flag, so the controller goes on serving calls.
        cancelPending(null);
        CallAudioRouter deviceRouter = this.router;
        String str = (String) deviceRouter.n;
        if (str != null) {
            deviceRouter.E(str);
        }
    }
}
