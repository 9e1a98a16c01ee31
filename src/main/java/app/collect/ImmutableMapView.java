package app.collect;

import java.util.AbstractMap;

/**
 * A map that cannot change. Subclasses give entrySet (and usually a faster get); the mutators
 * inherited from AbstractMap throw UnsupportedOperationException.
 */
public abstract class ImmutableMapView extends AbstractMap {
}
