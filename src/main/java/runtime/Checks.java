/*
 * Static helpers: a null check whose exception message names the parameter, and an equality test
 * that accepts null on either side, so isEqual(null, "x") is false.
 */
package runtime;

/**
 * Argument checks of the context set.
 */
public final class Checks {
    private Checks() {
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void checkNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    /** Null-safe equality: two nulls are equal, otherwise a.equals(b). */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
