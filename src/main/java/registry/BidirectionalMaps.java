package registry;

import java.util.Map;

/**
 * Two maps that are each other's inverse, for converting enum values both ways.
 */
public final class BidirectionalMaps {
    public final Map forward;
    public final Map backward;

    public BidirectionalMaps(Map forward, Map backward) {
        this.forward = forward;
        this.backward = backward;
    }
}
