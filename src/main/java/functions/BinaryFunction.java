/*
 * Function of two arguments returning a result.
 */
package functions;

/**
 * A function of two arguments; the context set folds its elements with it.
 */
public interface BinaryFunction<A, B, R> {
    R apply(A first, B second);
}
