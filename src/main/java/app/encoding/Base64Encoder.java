/*
 * Encodes the first bytes of an array as single-line Base64 text via android.util.Base64.
 */
package app.encoding;

import android.util.Base64;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks), the counterpart of codec.Base64.
 */
public final class Base64Encoder {
    /**
     * Encodes the first len bytes of data.
     */
    public static String encode(int len, byte[] data) {
        // len must not exceed data.length.
        return Base64.encodeToString(data, 0, len, Base64.NO_WRAP);
    }
}
