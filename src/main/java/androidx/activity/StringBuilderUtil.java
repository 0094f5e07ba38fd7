/*
 * Two static helpers: one makes a StringBuilder seeded with a string, the other chains two appends
 * and returns the text.
 */
package androidx.activity;

/**
 * StringBuilder helpers.
 */
public final class StringBuilderUtil {
    private StringBuilderUtil() {
    }

    /** A builder that starts with s. */
    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    /** Appends first and then second to sb and returns the whole text. */
    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        // The builder passed in is changed, so both strings stay appended to it after the call.
        return sb.append(first).append(second).toString();
    }
}
