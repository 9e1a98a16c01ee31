package app.text;

/**
 * What a location request runs when it ends: stop releases the request's registration.
 */
public interface LocationUpdates {

    void stop();
}
