package di.scoped;

import inject.Provider;

/**
 * This is the delegate type that DoubleCheckProvider.of accepts.
 */
public interface ScopedProvider extends Provider {}
