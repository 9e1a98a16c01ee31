/*
 * IllegalStateException with the fixed message verification_failed, carrying a details map for
 * callers.
 */
package app.bridge2;

import java.util.Map;

public final class VerificationException extends IllegalStateException {
    public final Object details;

    public VerificationException(Map map) {
        super("verification_failed");
        this.details = map;
    }
}
