package app.util2;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class Util2Test {
    @Test
    public void pairResultLazyAndVersionWork() {
        assertEquals(new Pair<>("a", null), new Pair<>("a", null));
        assertNotEquals(new Pair<>("a", "b"), new Pair<>("b", "a"));
        IllegalStateException e = new IllegalStateException("x");
        assertSame(e, Result.exceptionOrNull(new Result.Failure(e)));
        assertNull(Result.exceptionOrNull("value"));

        // built once; a failed first build is retried
        AtomicInteger calls = new AtomicInteger();
        SafeLazy<String> lazy = new SafeLazy<>(() -> {
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("first try fails");
            return "v" + calls.get();
        });
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.toString());
        assertEquals(2, calls.get());

        assertEquals(0, Version.CURRENT.compareTo(new Version()));
        assertEquals("1.7.10", Version.CURRENT.toString());
    }
}
