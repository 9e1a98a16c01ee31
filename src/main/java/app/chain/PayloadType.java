package app.chain;

/**
 * The field annotation type the app.chain registries key their tags under.
 */
public interface PayloadType extends app.input.FieldAnnotation {
}
