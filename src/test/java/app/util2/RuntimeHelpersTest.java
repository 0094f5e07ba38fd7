/*
 * Quick checks of runtime helpers. Pair's equals handles null and order, Result.exceptionOrNull
 * returns the throwable only for a Failure, SafeLazy caches its value but retries a failed first
 * build, and Version.CURRENT compares equal to a default Version. ScopedProvider must call its
 * provider once even when it yields null, and must throw on a reentrant call that answers
 * differently. ReflectionAccessor and ThrowableSuppressor are checked against plain reflection and
 * Throwable.getSuppressed.
 */
package app.util2;

import static org.junit.Assert.*;

import app.reflect.ReflectionAccessor;
import app.scope.Provider;
import app.scope.ScopedProvider;
import app.throwable.ThrowableSuppressor;
import inject.InstanceProvider;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** The Kotlin, Dagger and Gson runtime helpers of the tree. */
public class RuntimeHelpersTest {
    /**
     * The field is private so that reading it goes through makeAccessible.
     */
    static final class Holder { private final String secret = "s"; }

    @Test
    public void pairResultLazyAndVersionWork() {
        assertEquals(new Pair<>("a", null), new Pair<>("a", null));
        assertNotEquals(new Pair<>("a", "b"), new Pair<>("b", "a"));
        IllegalStateException e = new IllegalStateException("x");
        assertSame(e, Result.exceptionOrNull(new Result.Failure(e)));
        assertNull(Result.exceptionOrNull("value"));
        // built once; a failed first build is retried
        AtomicInteger calls = new AtomicInteger();
        // calls counts builds. The first throws, so the second build yields "v2", and the later
        // getValue returns that cached value without a third build.
        SafeLazy<String> lazy = new SafeLazy<>(() -> {
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("first try fails");
            return "v" + calls.get();
        });
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.getValue());
        assertEquals(0, Version.CURRENT.compareTo(new Version()));
    }

    @Test
    public void scopedProviderBuildsItsValueOnce() {
        AtomicInteger calls = new AtomicInteger();
        // After the increment calls is at least 1, so the provider always returns null. calls
        // staying at 1 after two gets shows the null was cached rather than treated as not yet
        // built.
        InstanceProvider<?> nullOnce = ScopedProvider.scoped((Provider<?>) () -> calls.incrementAndGet() > 0 ? null : "");
        assertNull(nullOnce.get());
        assertNull(nullOnce.get());
        assertEquals(1, calls.get());
        // a provider that reenters and answers differently is refused
        InstanceProvider<?>[] self = new InstanceProvider<?>[1];
        // The first get raises calls to 2, so the outer build calls self[0].get() again. That
        // inner call, at calls 3, returns "inner", and when the outer build then returns the
        // different "outer inner", get throws IllegalStateException.
        self[0] = ScopedProvider.scoped((Provider<String>) () -> calls.incrementAndGet() == 2 ? "outer " + self[0].get() : "inner");
        assertThrows(IllegalStateException.class, self[0]::get);
    }

    @Test
    public void reflectionHelpersWork() throws Exception {
        Field field = Holder.class.getDeclaredField("secret");
        ReflectionAccessor.instance.makeAccessible(field);
        assertEquals("s", field.get(new Holder()));

        Exception cause = new Exception("cause"), later = new IllegalStateException("later");
        new ThrowableSuppressor().addSuppressed(cause, later);
        assertArrayEquals(new Throwable[]{later}, cause.getSuppressed());
        // A null suppressed throwable gives NullPointerException, as Throwable.addSuppressed does.
        assertThrows(NullPointerException.class, () -> new ThrowableSuppressor().addSuppressed(cause, null));
    }
}
