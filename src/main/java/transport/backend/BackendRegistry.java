/*
 * Creates transport backends by name on first request and caches them. It uses a factory lookup to
 * find each backend factory and a stored creation context for the clocks and application context.
 */
package transport.backend;

import android.content.Context;

import com.google.android.datatransport.cct.CctBackendFactory;

import lookup.FactoryLookup;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import java.util.HashMap;

public final class BackendRegistry {
    public final HashMap backends;
    public final FactoryLookup factory;
    public final BackendFactoryContext creationContext;

    public BackendRegistry(Context context, BackendFactoryContext creationContext) {
        FactoryLookup factory = new FactoryLookup(14, context);

        this.backends = new HashMap();
        this.factory = factory;
        this.creationContext = creationContext;
    }

    /**
     * Synchronized so that two threads asking for the same name cannot both create a backend. A
     * name with no factory returns null and is not cached, so it is looked up again on the next
     * call.
     */
    public final synchronized TransportBackend getBackend(String backendName) {
        CctBackendFactory backendFactory;

        if (backends.containsKey(backendName)) {
            return (TransportBackend) backends.get(backendName);
        }
        backendFactory = factory.lookup(backendName);
        if (backendFactory == null) {
            return null;
        }
        BackendFactoryContext backendFactoryContext = creationContext;
        // Each backend gets its own creation context, which carries its name alongside the shared
        // application context and clocks.
        TransportBackend create =
                backendFactory.create(
                        new BackendCreationContext(
                                backendFactoryContext.applicationContext,
                                backendFactoryContext.wallClock,
                                backendFactoryContext.monotonicClock,
                                backendName));
        backends.put(backendName, create);
        return create;
    }
}
