package app.bridge;

import app.collect.ImmutableMapView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Collects entries in insertion order and builds an ImmutableMapView of them. Built with
 * failOnDuplicates, a key put twice is an error; otherwise the later value wins.
 */
public final class EntryMapBuilder {
    private final Map entries;
    private final int kind;
    private boolean duplicate;

    public EntryMapBuilder(int expectedSize, int kind) {
        this.entries = new LinkedHashMap(expectedSize);
        this.kind = kind;
    }

    public EntryMapBuilder put(Object key, Object value) {
        key.getClass();
        value.getClass();
        if (entries.put(key, value) != null) {
            duplicate = true;
        }
        return this;
    }

    public ImmutableMapView build(boolean failOnDuplicates) {
        if (failOnDuplicates && duplicate) {
            throw new IllegalArgumentException("Multiple entries with same key");
        }
        final Map copy = Collections.unmodifiableMap(new LinkedHashMap(entries));
        return new ImmutableMapView() {
            @Override
            public Set entrySet() {
                return copy.entrySet();
            }

            @Override
            public Object get(Object key) {
                return copy.get(key);
            }
        };
    }
}
