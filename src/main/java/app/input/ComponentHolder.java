package app.input;

import app.bridge2.PcmOutputBridge;

/**
 * The process-wide PCM output bridge. MainActivity replaces it when the engine changes, and the
 * bridge clears it when its engine is destroyed.
 */
public abstract class ComponentHolder {
    public static PcmOutputBridge component;
}
