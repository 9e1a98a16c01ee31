/*
 * Wraps a ScopedProvider so that the delegate's get runs at most once and its result is shared by
 * every later call. The first call reads the volatile value without locking, then checks again
 * under this object's monitor before it calls the delegate.
 */
package di.scoped;

import javax.inject.Provider;

/** Caches the first value produced by its delegate, using double-checked locking. */
public final class DoubleCheckProvider implements Provider {
  /**
   * The sentinel is distinct from anything a delegate can return, so a null result is cached like
   * any other value.
   */
  public static final Object UNINITIALIZED = new Object();

  public volatile ScopedProvider delegate;
  public volatile Object value;

  public static Provider of(ScopedProvider delegate) {
    // A provider that is already a DoubleCheckProvider is returned as is, rather than wrapped a
    // second time.
    if ((Object) delegate instanceof DoubleCheckProvider) {
      return delegate;
    }
    DoubleCheckProvider provider = new DoubleCheckProvider();
    provider.value = UNINITIALIZED;
    provider.delegate = delegate;
    return provider;
  }

  @Override
  public Object get() {
    Object local = value;
    if (local == UNINITIALIZED) {
      synchronized (this) {
        local = value;
        if (local == UNINITIALIZED) {
          // The delegate may call get on this same provider recursively, because the monitor is
          // reentrant. If that inner call stored a value, it must be the same object, or the
          // exception below is thrown.
          local = delegate.get();
          Object previousValue = value;
          if (previousValue != UNINITIALIZED && previousValue != local) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning different results: "
                    + previousValue
                    + " & "
                    + local
                    + ". This is likely due to a circular dependency.");
          }
          // value is written before delegate is cleared, so any later call returns at the unlocked
          // check and never touches the null delegate.
          value = local;
          // Null out the delegate so it can be GC'd.
          delegate = null;
        }
      }
    }
    return local;
  }
}
