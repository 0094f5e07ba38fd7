/*
 * Zero-argument supplier of a lazily computed value.
 */
package functions;

/**
 * Supplies the value of a SafeLazy the first time it is read.
 */
public interface Initializer<T> {
    T invoke();
}
