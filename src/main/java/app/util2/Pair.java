/*
 * Immutable, serializable two-value holder whose equality, hash and text form depend only on the
 * two components.
 */
package app.util2;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
    public final A component1;
    public final B component2;

    public Pair(A component1, B component2) {
        this.component1 = component1;
        this.component2 = component2;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;
        Pair<?, ?> pair = (Pair<?, ?>) other;
        // Intrinsics.areEqual is null-safe, so two pairs with null in the same slot compare equal.
        return Intrinsics.areEqual(component1, pair.component1) && Intrinsics.areEqual(component2, pair.component2);
    }

    @Override
    public int hashCode() {
        // A null component counts as 0. For example, hashes 2 and 3 give 2*31+3 = 65.
        return (component1 == null ? 0 : component1.hashCode()) * 31 + (component2 != null ? component2.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + component1 + ", " + component2 + ")";
    }
}
