package app.throwable;

import static org.junit.Assert.*;

import org.junit.Test;

public class ThrowableSuppressorTest {
    @Test
    public void addsASuppressedException() {
        Exception cause = new Exception("cause"), later = new IllegalStateException("later");
        new ThrowableSuppressor().addSuppressed(cause, later);
        assertArrayEquals(new Throwable[]{later}, cause.getSuppressed());
        assertThrows(NullPointerException.class, () -> new ThrowableSuppressor().addSuppressed(cause, null));
    }
}
