package crypto.util;

/**
 * A key type URL used as a lookup key.
 */
public final class TypeId {
    public final String url;

    public TypeId(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TypeId && ((TypeId) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
