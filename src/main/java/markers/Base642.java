package markers;

/**
 * Marker of a lazy value that has not been computed yet (SafeLazy).
 */
public final class Base642 {
    public static final Object UNSET = new Object();

    private Base642() {
    }
}
