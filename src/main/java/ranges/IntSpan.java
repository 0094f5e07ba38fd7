/*
 * Immutable pair of inclusive int bounds; the constructor does not check that first is not above
 * last.
 */
package ranges;

/**
 * A closed range of ints from first to last.
 */
public final class IntSpan {
    public final int first;
    public final int last;

    public IntSpan(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
