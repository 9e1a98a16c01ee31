package app.input;

import java.io.OutputStream;

/**
 * The protobuf encoder context that EncodingContext of kind 0 writes its value to.
 */
public class ProtoEncoder extends support.ProtoWriter {

    public ProtoEncoder(OutputStream out) {
        super(out);
    }
}
