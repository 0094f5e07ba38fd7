package androidx.activity;

/**
 * StringBuilder helpers.
 */
public final class k_2 {
    private k_2() {
    }

    /** A builder that starts with s. */
    public static StringBuilder b(String s) {
        return new StringBuilder(s);
    }

    /** Appends first and then second to sb and returns the whole text. */
    public static String a(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }
}
