/*
 * Static string joining helpers that use Java's + concatenation; the class cannot be instantiated.
 */
package app.text;

/**
 * Plain string concatenation: the parts are joined in order with nothing between them, and a
 * null part gives "null".
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String format(String first, String second, String third) {
        return first + second + third;
    }

    public static String format(String first, int second) {
        // The int is written in decimal, for example format("n=", 5) gives "n=5".
        return first + second;
    }
}
