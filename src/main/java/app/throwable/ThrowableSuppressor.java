/*
 * Attaches one throwable to another as suppressed by calling a Throwable.addSuppressed method
 * found through reflection, and also hands out a Random. The nested lookup class scans Throwable's
 * public methods once, in its static initializer, and stores the match in a static field.
 * addSuppressed reads that field on each call and does nothing when it is null. Any failure is
 * rethrown unchecked with its own type, including null arguments and the InvocationTargetException
 * that wraps an exception from the invoked method.
 */
package app.throwable;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = AddSuppressedLookup.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable throwable) {
            // sneakyRethrow always throws, so this outer throw is never reached; it only marks the
            // end of the method.
            throw sneakyRethrow(throwable);
        }
    }

    /**
     * Each call returns a new instance.
     */
    public kotlin.random.Random create() {
        return new kotlin.random.FallbackThreadLocalRandom();
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked throwable passes through without a
        // throws clause.
        throw (T) thrown;
    }

    /**
     * Looks up Throwable.addSuppressed(Throwable) by reflection; null when it is not available.
     */
    public static final class AddSuppressedLookup {
        public static final Method addSuppressedMethod;

        static {
            Method add = null;
            Method[] ms = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(ms, "throwableMethods");
            int i = ms.length;

            for (int j = 0; j < i; ++j) {
                Method method = ms[j];
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // A method with any other number of parameters gives null, which never equals
                    // Throwable.class, so only the one-argument Throwable overload is kept.
                    Object firstType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                    if (Intrinsics.areEqual(firstType, Throwable.class)) {
                        add = method;
                        break;
                    }
                }
            }

            // Stays null when no overload matched, which turns addSuppressed into a no-op.
            addSuppressedMethod = add;

            // getSuppressed is searched for as well, but the result is not kept
            for (int k = 0; k < i && !Intrinsics.areEqual(ms[k].getName(), "getSuppressed"); ++k) {
            }
        }
    }
}
