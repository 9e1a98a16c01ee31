package app.input;

/**
 * A ReceiverTarget annotation value with its tag number.
 */
public class ProtobufAnnotationImpl extends FieldTag implements ReceiverTarget {

    public ProtobufAnnotationImpl(int tag) {
        super(tag);
    }
}
