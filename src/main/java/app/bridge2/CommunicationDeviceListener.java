/*
 * Forwards every communication-device change to CallAudioController.verifyPending and ignores the
 * reported device, so the pending route is rechecked through the router instead.
 */
package app.bridge2;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public final class CommunicationDeviceListener implements AudioManager.OnCommunicationDeviceChangedListener {
    public final CallAudioController controller;

    public CommunicationDeviceListener(CallAudioController callAudioController) {
        this.controller = callAudioController;
    }

    public final void onCommunicationDeviceChanged(AudioDeviceInfo audioDeviceInfo) {
        this.controller.verifyPending();
    }
}
