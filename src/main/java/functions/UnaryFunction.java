package functions;

/**
 * A function of one argument; ContextKey keeps one as the cast from an element to its own type.
 */
public interface UnaryFunction<A, R> {
}
