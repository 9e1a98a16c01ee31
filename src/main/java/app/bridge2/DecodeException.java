/*
 * An IOException that also keeps its message in the public reason field.
 */
package app.bridge2;

import java.io.IOException;

public final class DecodeException extends IOException {

    public final String reason;

    public DecodeException(String str) {
        super(str);
        this.reason = str;
    }
}
