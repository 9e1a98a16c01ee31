package common;

/**
 * One discovered component registrar: its kind and the class name read from the discovery
 * service's metadata.
 */
public final class ComponentEntry {
    public final int kind;
    public final String name;

    public ComponentEntry(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }
}
