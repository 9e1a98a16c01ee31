/*
 * Forwards a media controller's callbacks to its owning MediaBridge. It does so only while the
 * bridge's current controller is the exact instance this callback was built for. Events from a
 * controller that has since been replaced are dropped.
 */
package app.mediasession;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import io.flutter.plugin.common.EventChannel.EventSink;

import kotlin.Pair;

import kotlin.collections.MapsKt;

public final class MediaSessionCallback extends MediaController.Callback {
    public final MediaController controller;

    public MediaSessionCallback(MediaBridge owner, MediaController mediaController) {
        this.owner = owner;
        this.controller = mediaController;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata meta) {
        // This is a reference comparison, so a stale callback cannot push state on behalf of a
        // newer session.
        if ((MediaController) this.owner.controller == controller) {
            this.owner.pushState();
        }
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState state) {
        if ((MediaController) this.owner.controller == controller) {
            this.owner.pushState();
        }
    }

    @Override
    public final void onSessionDestroyed() {
        if ((MediaController) this.owner.controller == controller) {
            // Detaches first, so the bridge no longer holds the dead controller when listeners
            // hear of the loss. With no event sink attached, the loss is not reported.
            this.owner.detachController();
            EventSink sink = (EventSink) this.owner.eventSink;
            if (sink != null) {
                sink.success(MapsKt.mapOf(
                        new Pair("event", "session_lost"),
                        new Pair("reasonCode", "session_destroyed")));
            }
        }
    }

    public final MediaBridge owner;
}
