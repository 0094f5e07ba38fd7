/*
 * Decodes standard Base64 text by delegating to android.util.Base64 with the DEFAULT flags.
 */
package codec;

/**
 * Standard Base64 decoding (RFC 4648 alphabet), the counterpart of app.encoding.Base64Encoder.
 */
public final class Base64 {
    /**
     * Line breaks and other whitespace in the text are skipped. Malformed input throws
     * IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
