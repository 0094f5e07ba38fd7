/*
 * Base for a single context element bound to one non-null key, acting as a context that holds only
 * itself. fold applies the operation once to this element. plus merges another context by folding
 * it with Accumulator, starting from this element.
 */
package app.context;

import functions.BinaryFunction;

import runtime.Checks;

public abstract class ContextElement implements AppContext.Element {

  @Override
  public <R> R fold(R initial, BinaryFunction<? super R, ? super AppContext.Element, ? extends R> operation) {
    Checks.checkNotNull(operation, "operation");
    return operation.apply(initial, this);
  }

  public AppContext plus(AppContext context) {
    Checks.checkNotNull(context, "context");
    // An empty context returns this unchanged. Otherwise each element of context is added on top
    // of this element, so an element in context with the same key replaces this one.
    return context == EmptyContext.INSTANCE ? this : (AppContext)context.fold(this, Accumulator.INSTANCE);
  }
  private final AppContext.Key<?> key;

  public ContextElement(AppContext.Key<?> key) {
    Checks.checkNotNull(key, "key");
    this.key = key;
  }

  @Override
  public <E extends AppContext.Element> E get(AppContext.Key<E> key) {
    return AppContext.Element.ElementHelpers.getOrNull(this, key);
  }

  @Override
  public AppContext.Key<?> getKey() {
    return this.key;
  }

  @Override
  public AppContext minusKey(AppContext.Key<?> key) {
    return AppContext.Element.ElementHelpers.removeKeyFrom(this, key);
  }

}
