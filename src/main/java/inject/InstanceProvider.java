/*
 * Supplies instances of T through get.
 */
package inject;

/**
 * Supplies instances of T.
 */
public interface InstanceProvider<T> {
    T get();
}
