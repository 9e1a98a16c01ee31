package app.media;

/** A value whose changes are posted to its observers through the poster. */
public final class ObservableValue {
    public Object value;
    public Object poster;

    public ObservableValue(Object value, Object poster) {
        this.value = value;
        this.poster = poster;
    }

    public Object get() {
        return value;
    }
}
