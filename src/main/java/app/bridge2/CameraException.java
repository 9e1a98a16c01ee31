/*
 * Checked exception carrying a camera error message, which is also kept in a public field.
 */
package app.bridge2;

public final class CameraException extends Exception {
    public final String message;

    public CameraException(final String message) {
        super(message);
        this.message = message;
    }
}
