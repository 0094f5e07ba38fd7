/*
 * Checks the element and combined context structure: plus chains elements in order, get and
 * minusKey find and remove by key, an added element replaces one with the same key, and a job
 * element stays last when folded.
 */
package app.context;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ContextSetTest {
    /**
     * Two anonymous subclasses, so A and B are distinct keys.
     */
    static final AppContext.Key<Named> A = new AppContext.Key<Named>() {}, B = new AppContext.Key<Named>() {};

    static class Named extends ContextElement {
        final String name;
        Named(AppContext.Key<?> key, String name) { super(key); this.name = name; }
    }

    static final class Job extends Named implements JobElement {
        Job() { super(JobElement.JobKey.instance, "job"); }
    }

    static List<String> names(AppContext context) {
        // Folds from the first element to the last, collecting names in that order.
        return context.fold(new ArrayList<String>(), (list, e) -> { list.add(((Named) e).name); return list; });
    }

    @Test
    public void plusFoldsGetsAndRemovesElements() {
        Named a = new Named(A, "a"), b = new Named(B, "b"), a2 = new Named(A, "a2");
        AppContext ab = a.plus(b);
        assertEquals(List.of("a", "b"), names(ab));
        assertSame(a, ab.get(A));
        // Removing A from a two-element context leaves b itself, not a wrapper around it.
        assertSame(b, ab.minusKey(A));
        assertSame(EmptyContext.INSTANCE, a.minusKey(A));
        // an element of the same key is replaced by the added one
        assertSame(a2, a.plus(a2));
        // b.plus(a) is [b, a]; adding that to a2 drops a2, because a takes its key A, leaving b
        // then a.
        assertEquals(List.of("b", "a"), names(a2.plus(b.plus(a))));
        // a job element is kept outermost
        AppContext withJob = b.plus(new CombinedContext(a, new Job()));
        // The job was added inside the combined context yet still folds last, after b and a.
        assertEquals(List.of("b", "a", "job"), names(withJob));
        assertEquals(List.of("b", "a"), names(withJob.minusKey(JobElement.JobKey.instance)));
    }
}
