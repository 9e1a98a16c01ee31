package configuration;

import encoders.ObjectEncoder;

/**
 * Collects the object encoders of a data encoder, one per type.
 */
public interface EncoderBuilder {

    EncoderBuilder registerEncoder(Class type, ObjectEncoder encoder);
}
