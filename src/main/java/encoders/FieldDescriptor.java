package encoders;

/**
 * A field of an encoded object: its name (JSON) and its protobuf tag number.
 */
public final class FieldDescriptor {
    public final String name;
    public final int tag;

    public FieldDescriptor(String name, int tag) {
        this.name = name;
        this.tag = tag;
    }
}
