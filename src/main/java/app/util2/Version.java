/*
 * Fixed version 1.7.10, packed into one int so that comparison, equality and hashing all work on
 * that single code.
 */
package app.util2;

import kotlin.jvm.internal.Intrinsics;

public final class Version implements Comparable {
    public static final Version CURRENT = new Version();
    public final int major;
    public final int minor;
    public final int patch;
    public final int code;

    public Version() {
        this.major = 1;
        this.minor = 7;
        this.patch = 10;
        // Each component is checked against the upper end of an IntSpan starting at 0.
        boolean inRange =
                1 <= new ranges.IntSpan(0, 255).last &&
                        7 <= new ranges.IntSpan(0, 255).last &&
                        10 <= new ranges.IntSpan(0, 255).last;
        if (!inRange) {
            throw new IllegalArgumentException("Version components are out of range: 1.7.10");
        }
        // The three components are packed one byte each: 65536 + 1792 + 10 = 67338. While every
        // part stays under 256, the codes order by major, then minor, then patch.
        this.code = (1 << 16) + (7 << 8) + 10;
    }

    @Override
    public int compareTo(Object other) {
        Version version = (Version) other;
        Intrinsics.checkNotNullParameter(version, "other");
        // The sign of the subtraction gives the ordering.
        return this.code - version.code;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Version)) return false;
        return this.code == ((Version) other).code;
    }

    public int hashCode() {
        return this.code;
    }

    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
