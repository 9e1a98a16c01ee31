package app.input;

/**
 * One protobuf field annotation value: the tag number of a field in an encoder chain.
 */
public class FieldTag implements FieldAnnotation {
    private final int tag;

    public FieldTag(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return tag;
    }
}
