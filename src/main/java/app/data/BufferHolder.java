/*
 * Wraps a ByteBuffer in three nested holders, State, Loader and Reader, so the buffer is reached
 * through that chain. The buffer is stored by reference, and every link is final.
 */
package app.data;

import java.nio.ByteBuffer;

/**
 * Holds a byte buffer, reached as state.loader.reader.getBuffer() (AppLogger.convertBuffer).
 */
public final class BufferHolder {
    public final State state;

    public BufferHolder(ByteBuffer buffer) {
        // The whole chain is built at once, so none of the holders is ever null.
        this.state = new State(new Loader(new Reader(buffer)));
    }

    public static final class State {
        public final Loader loader;

        public State(Loader loader) {
            this.loader = loader;
        }
    }

    public static final class Loader {
        public final Reader reader;

        public Loader(Reader reader) {
            this.reader = reader;
        }
    }

    public static final class Reader {
        private final ByteBuffer buffer;

        public Reader(ByteBuffer buffer) {
            this.buffer = buffer;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
