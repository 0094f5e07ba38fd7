/*
 * Key for an element type E derived from a base key, with a function that casts a generic element
 * to E. topLevelKey follows nested ContextKeys back to the first key that is not a ContextKey, so
 * every key in a chain shares one root.
 */
package app.context;

import functions.UnaryFunction;

import runtime.Checks;

public abstract class ContextKey<B extends AppContext.Element, E extends B> implements AppContext.Key<E> {
  public final AppContext.Key<?> topLevelKey;
  public final UnaryFunction<AppContext.Element, E> castFunction;

  public ContextKey(AppContext.Key<B> baseKey, UnaryFunction<? super AppContext.Element, ? extends E> castFunction) {
    Checks.checkNotNull(baseKey, "baseKey");
    this.castFunction = (UnaryFunction<AppContext.Element, E>) castFunction;
    if (baseKey instanceof ContextKey) {
      ContextKey<?, ?> contextKey = (ContextKey<?, ?>)baseKey;
      this.topLevelKey = contextKey.topLevelKey;
    } else {
      this.topLevelKey = baseKey;
    }
  }
}
