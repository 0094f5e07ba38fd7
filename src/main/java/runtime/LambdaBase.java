package runtime;

/**
 * Base class of the function objects of the context set (Accumulator).
 */
public abstract class LambdaBase {
}
