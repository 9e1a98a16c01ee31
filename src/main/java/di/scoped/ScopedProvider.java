/*
 * A marker subtype of Provider, the type DoubleCheckProvider.of accepts for caching.
 */
package di.scoped;

import javax.inject.Provider;

public interface ScopedProvider extends Provider {}
