package app.bridge;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import app.bridge2.CallCommunicationDevice;

import java.util.ArrayList;

/**
 * The AudioManager of the call audio channel, with its communication devices (API 31+) as
 * CallCommunicationDevice entries: id and type are AudioDeviceInfo's (1 earpiece, 2 speaker).
 */
public final class PluginBridge {
    public final AudioManager delegate;

    public PluginBridge(Context context) {
        this.delegate = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static CallCommunicationDevice toDevice(AudioDeviceInfo info) {
        CharSequence name = info.getProductName();
        return new CallCommunicationDevice(name != null ? name.toString() : "", info.getId(), info.getType());
    }

    public final ArrayList listCommunicationDevices() {
        ArrayList devices = new ArrayList();
        for (AudioDeviceInfo info : this.delegate.getAvailableCommunicationDevices()) {
            devices.add(toDevice(info));
        }
        return devices;
    }

    public final CallCommunicationDevice currentCommunicationDevice() {
        AudioDeviceInfo info = this.delegate.getCommunicationDevice();
        return info != null ? toDevice(info) : null;
    }

    /** False when no available communication device has this id, or the system refuses it. */
    public final boolean selectCommunicationDevice(int deviceId) {
        for (AudioDeviceInfo info : this.delegate.getAvailableCommunicationDevices()) {
            if (info.getId() == deviceId) {
                return this.delegate.setCommunicationDevice(info);
            }
        }
        return false;
    }

    public final void clearCommunicationDevice2() {
        this.delegate.clearCommunicationDevice();
    }
}
