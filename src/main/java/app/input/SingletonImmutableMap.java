package app.input;

import java.util.AbstractMap;
import java.util.Set;

/**
 * An immutable map of one entry. Its key and entry sets are views over one array that holds the
 * key and the value side by side.
 */
public final class SingletonImmutableMap extends AbstractMap {
    private final Object[] keyAndValue;

    public SingletonImmutableMap(Object key, Object value) {
        key.getClass();
        value.getClass();
        this.keyAndValue = new Object[] {key, value};
    }

    @Override
    public Object get(Object key) {
        return keyAndValue[0].equals(key) ? keyAndValue[1] : null;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public Set keySet() {
        return new SingletonKeySet(this, new OffsetArrayList(0, keyAndValue));
    }

    @Override
    public Set entrySet() {
        return new EntrySet(this, keyAndValue);
    }
}
