package app.input;

/** The settings a CompositeListener hands to its first listener; the tree reads none of them. */
public final class ListenerConfig {
}
