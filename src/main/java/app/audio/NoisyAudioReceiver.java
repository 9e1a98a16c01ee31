package app.audio;

import android.content.BroadcastReceiver;

import app.bridge3.PlayerCore;

/** Receiver for the audio-becoming-noisy broadcast; it pauses the player while registered. */
public abstract class NoisyAudioReceiver extends BroadcastReceiver {
    public State state;
    public Listener listener;

    /** Whether the receiver is currently registered. */
    public static final class State {
        public boolean registered;
    }

    /** Hands the event on to the player. */
    public static final class Listener {
        public PlayerCore player;
    }
}
