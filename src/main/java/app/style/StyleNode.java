package app.style;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named style's properties. Merging another style takes the properties this one does not set
 * yet, so the first style merged wins.
 */
public final class StyleNode {

    public final Map<String, Object> properties = new LinkedHashMap<>();

    public StyleNode merge(StyleNode other) {
        if (other != null) {
            for (Map.Entry<String, Object> entry : other.properties.entrySet()) {
                this.properties.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }
}
