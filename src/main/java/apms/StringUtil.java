/*
 * Null-tolerant text checks and a regex that finds HTML markup in text.
 */
package apms;

import java.util.regex.Pattern;

public final class StringUtil {
    /**
     * Finds an HTML tag such as "<b>" or "</p>", or a character entity such as "&amp;" or "&#39;".
     */
    public static final Pattern HTML_PATTERN = Pattern.compile("<[a-zA-Z/!][^>]*>|&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null or text of whitespace only.
     */
    public static boolean isBlank(String s) {
        // trim() removes only characters up to U+0020, so other Unicode spaces count as content.
        return s == null || s.trim().length() == 0;
    }
}
