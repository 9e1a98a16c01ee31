package app.input;

/**
 * The type key of a field descriptor in the encoder chains: a protobuf field annotation that
 * carries the field's tag number.
 */
public interface FieldAnnotation {

    int tag();
}
