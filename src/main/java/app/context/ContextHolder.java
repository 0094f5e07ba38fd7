/*
 * Declares a type that exposes an AppContext; its one method does not use T.
 */
package app.context;

public interface ContextHolder<T> {
    AppContext getContext();
}
