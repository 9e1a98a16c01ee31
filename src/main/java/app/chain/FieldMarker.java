package app.chain;

/**
 * A PayloadType annotation value: the tag number of one field of a chain.
 */
public class FieldMarker extends app.input.FieldTag implements PayloadType {

    public FieldMarker(int tag) {
        super(tag);
    }
}
