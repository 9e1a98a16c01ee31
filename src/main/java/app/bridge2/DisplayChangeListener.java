/*
 * Reacts only to changes of display 0, the default display, and only while the current camera
 * session has previewEnabled set, by asking it to update orientation; displays being added or
 * removed are ignored.
 */
package app.bridge2;

import android.hardware.display.DisplayManager;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    @Override
    public final void onDisplayChanged(final int id) {
        if(id == 0) {
            CameraController session = CameraBridge.cameraSession;
            if(session != null && session.previewEnabled) {
                CameraController s = CameraBridge.cameraSession;
                if(s != null) {
                    s.updateOrientation(false);
                }
            }
        }
    }

    @Override
    public final void onDisplayAdded(final int id) {
    }

    @Override
    public final void onDisplayRemoved(final int id) {
    }
}
