/*
 * Wraps a byte array as a ResponseBuffer; get returns the same array that was passed in.
 */
package app.response;

import app.thread.ResponseBuffer;

/**
 * Holds a byte array.
 */
public final class ByteArrayResponse implements ResponseBuffer {
    private final byte[] bytes;

    public ByteArrayResponse(byte[] bytes) {
        // The array is stored as given, so later writes by the caller show through get.
        this.bytes = bytes;
    }

    @Override
    public byte[] get() {
        return bytes;
    }
}
