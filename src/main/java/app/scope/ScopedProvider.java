package app.scope;

import inject.InstanceProvider;

import lazyload.LazyValue;

/** A provider that caches the value from another provider. */
public final class ScopedProvider<T> implements InstanceProvider<T>, LazyValue<T> {

  // This is necessary to distinguish between a null instance and an uninitialized state.
  public static final Object UNINITIALIZED = new Object();

  public volatile InstanceProvider<T> provider;
  public volatile Object instance = UNINITIALIZED;

  public ScopedProvider(InstanceProvider<T> provider) {
    this.provider = provider;
  }

  /**
   * Returns the given delegate if it already is a {@link ScopedProvider}, otherwise a
   * {@link ScopedProvider} that caches the value supplied by it.
   */
  public static InstanceProvider scoped(Provider delegate) {
    // An existing ScopedProvider is returned as is, so wrapping twice never adds a second cache
    // layer.
    return ((Object) delegate instanceof ScopedProvider) ? delegate : new ScopedProvider<>(delegate);
  }

  @Override
  @SuppressWarnings("unchecked") // cast only happens when result comes from the provider
  public final T get() {
    // Read the volatile field once outside the lock so that calls after initialization take no
    // lock.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Re-read under the lock, because another thread may have finished initialization since
        // the first check.
        result = instance;
        if (result == UNINITIALIZED) {
          result = provider.get();
          Object current = instance;
          // A recursive call may already have stored a value while the provider was running.
          if (current != UNINITIALIZED && current != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                + current + " & " + result + ". This is likely due to a circular dependency.");
          }
          // Once instance holds a value, get never reaches provider again, so clearing provider
          // below cannot cause a null dereference here.
          instance = result;
          /* Null out the reference to the provider. We are never going to need it again, so we
           * can make it eligible for GC. */
          provider = null;
        }
      }
    }
    return (T) result;
  }
}
