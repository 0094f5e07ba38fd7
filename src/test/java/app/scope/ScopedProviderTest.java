package app.scope;

import static org.junit.Assert.*;

import inject.InstanceProvider;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ScopedProviderTest {
    @Test
    public void buildsItsValueOnce() {
        AtomicInteger calls = new AtomicInteger();
        InstanceProvider<String> once = ScopedProvider.scoped((Provider<String>) () -> "v" + calls.incrementAndGet());
        assertEquals("v1", once.get());
        assertEquals("v1", once.get());
        InstanceProvider<?> nullOnce = ScopedProvider.scoped((Provider<?>) () -> calls.incrementAndGet() > 0 ? null : "");
        assertNull(nullOnce.get());
        assertNull(nullOnce.get());
        assertEquals(2, calls.get());
        // a provider that reenters and answers differently is refused
        InstanceProvider<?>[] self = new InstanceProvider<?>[1];
        self[0] = ScopedProvider.scoped((Provider<String>) () -> calls.incrementAndGet() == 3 ? "outer " + self[0].get() : "inner");
        assertThrows(IllegalStateException.class, self[0]::get);
    }
}
