package app.bridge2;

/** A system service a diagnostics source needs was not available. */
public final class ServiceUnavailableException extends IllegalStateException {
    public ServiceUnavailableException() {
        super("service_unavailable");
    }
}
