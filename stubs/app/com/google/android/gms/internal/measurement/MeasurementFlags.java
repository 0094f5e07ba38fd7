package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the Play-services measurement SDK: holder of one measurement flag, read by
 * app.util.AppLogger.getConfig as MeasurementFlags.INSTANCE.current().value(). The flag is off
 * until the host switches it on.
 */
public final class MeasurementFlags {
    public static final MeasurementFlags INSTANCE = new MeasurementFlags();

    private final Flags flags = new Flags();

    /** The current flags. */
    public Flags current() {
        return flags;
    }

    public static final class Flags {
        public volatile boolean enabled;

        /** The flag's value. */
        public Object value() {
            return enabled;
        }
    }
}
