package app.collect;

import java.util.Map;
import java.util.Objects;

/**
 * Map.Entry equality, hash and text over getKey and getValue.
 */
public abstract class AbstractMapEntry implements Map.Entry {

    /**
     * The tree's subclasses pass 0; the value selects nothing.
     */
    public AbstractMapEntry(int unused) {
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Map.Entry)) {
            return false;
        }
        Map.Entry that = (Map.Entry) other;
        return Objects.equals(getKey(), that.getKey()) && Objects.equals(getValue(), that.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getKey()) ^ Objects.hashCode(getValue());
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}
