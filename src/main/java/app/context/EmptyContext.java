/*
 * Singleton context with no elements: get finds nothing, fold returns the initial value without
 * calling the operation, and minusKey returns the same instance. Accumulator and
 * ContextElement.plus test for emptiness by comparing a context with INSTANCE by reference.
 */
package app.context;

import java.io.Serializable;

import functions.BinaryFunction;

import runtime.Checks;

public final class EmptyContext implements AppContext, Serializable {
  public static final EmptyContext INSTANCE = new EmptyContext();

  @Override
  public final AppContext minusKey(AppContext.Key<?> key) {
    Checks.checkNotNull(key, "key");
    return this;
  }

  @Override
  public final <R> R fold(R initial, BinaryFunction<? super R, ? super AppContext.Element, ? extends R> operation) {
    return initial;
  }

  @Override
  public final <E extends AppContext.Element> E get(AppContext.Key<E> key) {
    Checks.checkNotNull(key, "key");
    return null;
  }

  @Override
  public final int hashCode() {
    return 0;
  }

  @Override
  public final String toString() {
    return "EmptyCoroutineContext";
  }
}
