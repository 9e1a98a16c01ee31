package app.bridge3;

import android.content.Context;

import app.media.ObservableValue;

/** The player as the merged task code uses it. */
public abstract class PlayerCore {
    public Context context;
    public ObservableValue audioSessionIdValue;

    public abstract void sendRendererMessage(int trackType, int messageType, Object payload);

    public abstract void updatePlayWhenReady(int playWhenReadyChangeReason, boolean playWhenReady);
}
