/*
 * Lazy value whose get computes once, then repeats the result.
 */
package lazyload;

/**
 * A value computed on first get and returned unchanged afterwards.
 */
public interface LazyValue<T> {
    T get();
}
