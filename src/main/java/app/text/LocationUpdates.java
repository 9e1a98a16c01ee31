package app.text;

/** What a location request does once it has ended (LocationHelper's name). */
public interface LocationUpdates {
    void stop();
}
