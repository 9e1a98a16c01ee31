package app.bridge2;

import android.media.AudioManager;
import android.os.Build;

import app.bridge.PluginBridge;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.internal.Ref;

/**
 * The call audio route of one owner at a time (the "owner" argument of the call_audio_device
 * channel). The first begin saves the mode, speaker flag and communication device and switches to
 * MODE_IN_COMMUNICATION; a later begin hands the route to its owner; end by the owner puts the saved
 * state back (CallTask kind 0). Calls from any other owner are "rejected". Member names are the
 * ones CallAudioController, AudioRouteTask, CallTask and ChannelHandler call.
 */
public final class CallAudioRouter {
    /** The audio manager wrapper. */
    public final PluginBridge l;
    /** The owner of the route, or null when no call holds it. */
    public Object n;
    /** What the first begin found, restored by end. */
    public PreviousState previous;

    public CallAudioRouter(PluginBridge helper) {
        this.l = helper;
    }

    /** Whether owner holds the route. */
    public final boolean Q(String owner) {
        return owner != null && owner.equals(this.n);
    }

    /** begin: owner takes the route. */
    public final Map w(String owner) {
        AudioManager audioManager = this.l.delegate;
        if (this.n == null) {
            this.previous = new PreviousState(audioManager.getMode(), audioManager.isSpeakerphoneOn(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? this.l.currentCommunicationDevice() : null);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        this.n = owner;
        return new CallRouteResult("active", true, current(), null).toMap();
    }

    /** end: the owner gives the route back and the saved state is restored. */
    public final Map E(String owner) {
        if (!Q(owner)) {
            return new CallRouteResult(14, "rejected", false).toMap();
        }
        PreviousState saved = this.previous;
        this.n = null;
        this.previous = null;
        Ref.BooleanRef fallbackUsed = new Ref.BooleanRef();
        Ref.BooleanRef routeMismatch = new Ref.BooleanRef();
        String status;
        try {
            new CallTask(this, saved, fallbackUsed, routeMismatch, 0).invoke();
            status = fallbackUsed.element ? "fallback" : (routeMismatch.element ? "mismatch" : "restored");
        } catch (Exception e) {
            status = "failed";
        }
        try {
            this.l.delegate.setMode(saved.mode);
        } catch (Exception e) {
            status = "failed";
        }
        return new CallRouteResult(status, !status.equals("failed"), current(), saved.device).toMap();
    }

    /** outputs: the communication devices (none below API 31). */
    public final ArrayList U() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? this.l.listCommunicationDevices() : new ArrayList();
    }

    /**
     * Selects a device for owner: "verified" when it is already the communication device, "pending"
     * when the system accepted it and has not switched yet.
     */
    public final CallRouteResult X(int deviceId, String owner) {
        if (!Q(owner)) {
            return new CallRouteResult(14, "rejected", false);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return new CallRouteResult(14, "unsupported", false);
        }
        CallCommunicationDevice target = null;
        for (Object device : this.l.listCommunicationDevices()) {
            if (((CallCommunicationDevice) device).deviceId == deviceId) {
                target = (CallCommunicationDevice) device;
                break;
            }
        }
        if (target == null) {
            return new CallRouteResult(14, "unavailable", false);
        }
        if (!this.l.selectCommunicationDevice(deviceId)) {
            return new CallRouteResult("failed", false, current(), target);
        }
        return A(owner, target);
    }

    /** Below API 31: the speaker flag, read back. */
    public final CallRouteResult R(boolean enabled) {
        AudioManager audioManager = this.l.delegate;
        audioManager.setSpeakerphoneOn(enabled);
        boolean verified = audioManager.isSpeakerphoneOn() == enabled;
        return new CallRouteResult(verified ? "verified" : "failed", verified, null, null);
    }

    /**
     * Where a requested route stands: "verified" once target is the communication device,
     * "failed" when the owner lost the route or target left the device list, else "pending".
     */
    public final CallRouteResult A(String owner, CallCommunicationDevice target) {
        CallCommunicationDevice actual = current();
        if (actual != null && actual.deviceId == target.deviceId) {
            return new CallRouteResult("verified", true, actual, target);
        }
        boolean listed = false;
        for (Object device : U()) {
            if (((CallCommunicationDevice) device).deviceId == target.deviceId) {
                listed = true;
                break;
            }
        }
        if (!Q(owner) || !listed) {
            return new CallRouteResult("failed", false, actual, target);
        }
        return new CallRouteResult("pending", true, actual, target);
    }

    /** The answer when no device change confirmed the route in time. */
    public final CallRouteResult resolveRoute(String owner, CallCommunicationDevice target) {
        CallRouteResult result = A(owner, target);
        if (result.status.equals("verified") || result.status.equals("failed")) {
            return result;
        }
        return new CallRouteResult("timeout", false, result.actual, target);
    }

    private CallCommunicationDevice current() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? this.l.currentCommunicationDevice() : null;
    }
}
