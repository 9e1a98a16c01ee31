/*
 * Collects the encoders a JSON context looks up: objectEncoders for types written as JSON objects
 * and valueEncoders for types written as single values. The constructor pre-fills valueEncoders
 * for String, Boolean and Date. registerEncoder stores an object encoder and removes any value
 * encoder for the same class. As a result, registering an encoder for String makes strings encode
 * as objects.
 */
package app.json;

import configuration.EncoderBuilder;
import encoders.ObjectEncoder;

import java.util.Date;
import java.util.HashMap;

public final class JsonEncoderBuilder implements EncoderBuilder {

    public static final DateEncoder DATE_ENCODER = new DateEncoder();
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final UnsupportedTypeEncoder fallbackEncoder;
    public boolean ignoreNullValues;

    public JsonEncoderBuilder() {
        super();
        this.objectEncoders = new HashMap();
        this.valueEncoders = new HashMap();
        this.fallbackEncoder = UnsupportedTypeEncoder.INSTANCE;
        this.ignoreNullValues = false;
        valueEncoders.put(String.class, PrimitiveValueEncoder.STRING_ENCODER);
        objectEncoders.remove(String.class);
        valueEncoders.put(Boolean.class, PrimitiveValueEncoder.BOOLEAN_ENCODER);
        objectEncoders.remove(Boolean.class);
        valueEncoders.put(Date.class, JsonEncoderBuilder.DATE_ENCODER);
        objectEncoders.remove(Date.class);
    }

    @Override
    public EncoderBuilder registerEncoder(final Class type, final ObjectEncoder encoder) {
        objectEncoders.put(type, encoder);
        valueEncoders.remove(type);
        return this;
    }
}
