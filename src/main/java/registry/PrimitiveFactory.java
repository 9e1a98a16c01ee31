package registry;

import app.bridge.KeyFunction;

/**
 * Links a key class to the primitive class made from its keys, through the function that makes
 * it.
 */
public final class PrimitiveFactory {
    public final Class keyClass;
    public final Class primitiveClass;
    public final KeyFunction function;

    public PrimitiveFactory(Class keyClass, Class primitiveClass, KeyFunction function) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
        this.function = function;
    }
}
