package com.google.android.gms.internal.measurement;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Play-services measurement SDK: the receiver a task hands its answer to. The
 * answer is a Bundle; single values travel under the key "r". The caller waits for it at most the
 * given number of milliseconds and gets null when none came.
 */
public final class BundleReceiver {
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile Bundle answer;

    public BundleReceiver() {
    }

    /** Called by a task with its answer. */
    public void deliver(Bundle bundle) {
        answer = bundle;
        answered.countDown();
    }

    /** The answer bundle, or null if none came within timeoutMillis. */
    public Bundle awaitAnswer(long timeoutMillis) {
        try {
            answered.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer;
    }

    /** The String answer under "r", or null. */
    public String awaitString(long timeoutMillis) {
        return (String) resultOf(awaitAnswer(timeoutMillis), String.class);
    }

    /** The value under "r" if it is of type cls, else null. */
    public static Object resultOf(Bundle bundle, Class cls) {
        if (bundle == null) {
            return null;
        }
        Object value = bundle.get("r");
        return cls.isInstance(value) ? value : null;
    }
}
