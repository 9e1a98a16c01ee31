/*
 * Pairs the MediaController that a session lookup produced with a rebound flag.
 * PlaybackCommandRetry folds that flag into its own. It is a value type, so two results with the
 * same controller and the same flag compare equal.
 */
package app.mediasession;

import android.media.session.MediaController;

import kotlin.jvm.internal.Intrinsics;

public final class ControllerResolution {
    public final MediaController controller;
    public final boolean rebound;

    /**
     * The controller must be non-null. A null argument fails here and reports the parameter name
     * "controller".
     */
    public ControllerResolution(MediaController mediaController, boolean rebound) {
        Intrinsics.checkNotNullParameter(mediaController, "controller");
        this.controller = mediaController;
        this.rebound = rebound;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ControllerResolution) {
                ControllerResolution controllerResolution = (ControllerResolution) obj;
                if (Intrinsics.areEqual(this.controller, controllerResolution.controller)
                        && this.rebound == controllerResolution.rebound) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as the controller's hash times 31 plus the boolean's hash. These are
        // the same two fields that equals compares.
        return Boolean.hashCode(this.rebound) + this.controller.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "ControllerResolution(controller="
                + this.controller
                + ", rebound="
                + this.rebound
                + ")";
    }
}
