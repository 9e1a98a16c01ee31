package app.input;

/**
 * The field-tag value that the ThrowingRegistrar chains key under FieldTag.
 */
public class FieldTagImpl extends FieldTag {

    public FieldTagImpl(int tag) {
        super(tag);
    }
}
