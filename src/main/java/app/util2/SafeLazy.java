/*
 * Thread-safe lazy holder. It runs its initializer once on first access, caches the result in a
 * volatile field and then drops the initializer.
 */
package app.util2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class SafeLazy<T> implements Serializable {
    public functions.Initializer<? extends T> initializer;
    public volatile Object value;
    public final Object lock;

    public SafeLazy(functions.Initializer<? extends T> initializer) {
        this.initializer = initializer;
        this.value = markers.UninitializedValue.UNSET;
        this.lock = this;
    }

    @Override
    public String toString() {
        // The UNSET check lets toString avoid forcing initialization.
        return value != markers.UninitializedValue.UNSET ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    public final T getValue() {
        Object obj;
        Object obj2 = this.value;
        // This is the fast path that reads the volatile field without locking once a value exists.
        if (obj2 != markers.UninitializedValue.UNSET) {
            return (T) obj2;
        }
        synchronized (this.lock) {
            obj = this.value;
            // The value is re-checked under the lock so that two racing threads run the
            // initializer only once.
            if (obj == markers.UninitializedValue.UNSET) {
                functions.Initializer<? extends T> initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                obj = initializer.invoke();
                this.value = obj;
                // If invoke() throws, value stays UNSET and the initializer is kept, so the next
                // call retries.
                this.initializer = null;
            }
        }
        return (T) obj;
    }
}
