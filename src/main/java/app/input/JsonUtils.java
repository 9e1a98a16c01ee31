/*
 * Converts a JSONObject into a LinkedHashMap that keeps the keys in the order the object yields
 * them. JSONObject.NULL becomes null, nested objects are converted recursively, and arrays and all
 * other values are stored as they are.
 */
package app.input;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.sequence.SequencesKt;

public abstract class JsonUtils {
    public static LinkedHashMap toMap(JSONObject value) {
        Iterator keys = (value.keys());
        Iterator entries = SequencesKt.asSequence(keys).iterator();

        LinkedHashMap map;
        for (map = (new LinkedHashMap()); entries.hasNext();) {
            String key = (String) entries.next();
            Object v = (value.opt(key));
            if (Intrinsics.areEqual(v, JSONObject.NULL)) {
                v = (null);
            } else if (v instanceof JSONObject) {
                v = (toMap((JSONObject) v));
            }
            map.put(key, v);
        }

        return (map);
    }
}
