package crypto.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Key parameters registered under a name (e.g. "AES128_GCM"), read by KeysetLookup. Writers lock
 * the registry as the reader does.
 */
public final class NamedKeyRegistry {
    public static final NamedKeyRegistry instance = new NamedKeyRegistry();

    public final Map entries = new HashMap();
}
