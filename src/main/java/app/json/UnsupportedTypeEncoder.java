/*
 * Last resort in the lookup chain. It writes nothing and throws EncodingException naming the
 * value's canonical class name.
 */
package app.json;

import encoders.EncodingException;
import encoders.ObjectEncoder;

public final class UnsupportedTypeEncoder implements ObjectEncoder {
    public static final UnsupportedTypeEncoder INSTANCE = new UnsupportedTypeEncoder();

    @Override
    public void encode(final Object instance, final Object encoderContext) {
        JsonEncoderBuilder.DATE_ENCODER.getClass();
        throw new EncodingException("Couldn't find encoder for type " + instance.getClass().getCanonicalName());
    }
}
