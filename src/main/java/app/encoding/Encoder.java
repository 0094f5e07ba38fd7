/*
 * Converts decrypted bytes to a UTF-8 string, inflating them first when they start with the gzip
 * header.
 */
package app.encoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Turns a decrypted response body back into text: the inverse of the request's gzip step.
 */
public final class Encoder {
    /**
     * Gzip data is inflated and read as UTF-8; the zero bytes that fill the last cipher block after
     * the gzip trailer are ignored. Data without the gzip magic is read as UTF-8 with trailing zero
     * bytes dropped.
     */
    public static String encode(byte[] data) throws IOException {
        // 0x1f 0x8b is the gzip magic number; input shorter than two bytes takes the plain path.
        if (data.length >= 2 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        int len = data.length;
        // E.g. "ok" followed by 14 zero bytes that fill the cipher block becomes "ok"; a real
        // trailing NUL in the text is dropped too.
        while (len > 0 && data[len - 1] == 0) {
            len--;
        }
        return new String(data, 0, len, "UTF-8");
    }
}
