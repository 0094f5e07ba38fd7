/*
 * Declares a context as a set of elements looked up by Key. get finds one element, fold walks the
 * elements with an accumulator, and minusKey returns the context without one key. Each Element is
 * itself a one-element context, and ElementHelpers gives it lookup and removal that compare only
 * against its own key.
 */
package app.context;

import functions.BinaryFunction;

import runtime.Checks;

public interface AppContext {
  public <E extends Element> E get(Key<E> key);

  public <R> R fold(R initial, BinaryFunction<? super R, ? super Element, ? extends R> operation);

  public AppContext minusKey(Key<?> key);

  public static interface Element extends AppContext {
      @Override
      <E extends AppContext.Element> E get(Key<E> key);

      Key<?> getKey();
    public static final class ElementHelpers {
      public static <E extends AppContext.Element> E getOrNull(AppContext.Element thisElement, AppContext.Key<E> key) {
          Checks.checkNotNull(key, "key");
          return !Checks.isEqual(thisElement.getKey(), key) ? null : (E)thisElement;
      }

      public static AppContext removeKeyFrom(AppContext.Element thisElement, AppContext.Key<?> key) {
          Checks.checkNotNull(key, "key");
          return Checks.isEqual(thisElement.getKey(), key) ? EmptyContext.INSTANCE : thisElement;
      }
    }
  }

  public static interface Key<E extends Element> {}
}
