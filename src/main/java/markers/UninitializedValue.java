/*
 * One sentinel object that marks a lazy value as not computed.
 */
package markers;

/**
 * Marker of a lazy value that has not been computed yet (SafeLazy).
 */
public final class UninitializedValue {
    public static final Object UNSET = new Object();

    private UninitializedValue() {
    }
}
