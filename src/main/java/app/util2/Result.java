/*
 * Marks a failed outcome with a Failure wrapper and lets callers pull its exception out of an
 * untyped value.
 */
package app.util2;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {

    /**
     * Any object that is not a Failure gives null here, including a plain success value or null
     * itself.
     */
    public static Throwable exceptionOrNull(Object o) {
        if (o instanceof Failure) {
            return ((Failure) o).component1;
        }
        return null;
    }

    public static final class Failure implements Serializable {
        public final Throwable component1;

        public Failure(Throwable component1) {
            // The null check here guarantees that hashCode and equals never see a null exception.
            Intrinsics.checkNotNullParameter(component1, "exception");
            this.component1 = component1;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Failure && Intrinsics.areEqual(component1, ((Failure) obj).component1);
        }

        @Override
        public int hashCode() {
            return component1.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + component1 + ')';
        }
    }
}
