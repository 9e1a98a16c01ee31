package app.input;

/**
 * The field annotation type the Registrar and ThrowingHandler chains key their tags under.
 */
public interface ReceiverTarget extends FieldAnnotation {
}
