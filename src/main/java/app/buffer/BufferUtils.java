/*
 * Namespace for buffer helpers; ArraySlice carries an array with the offset and limit that bound
 * its valid bytes.
 */
package app.buffer;

/**
 * Byte buffer helpers.
 */
public final class BufferUtils {
    private BufferUtils() {
    }

    /**
     * The backing array of a buffer with its offset and limit.
     */
    public static final class ArraySlice {
        /**
         * Stored by reference, so a write through either the slice or the caller's array is seen
         * by both.
         */
        public final byte[] data;
        public final int offset;
        public final int limit;

        public ArraySlice(byte[] data, int offset, int limit) {
            this.data = data;
            this.offset = offset;
            this.limit = limit;
        }
    }
}
