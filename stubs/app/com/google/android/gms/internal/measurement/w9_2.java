package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the Play-services measurement SDK: holder of one measurement flag, read by
 * app.util.AppLogger.getConfig as w9_2.l.a().c(). The flag is off until the host switches it on.
 */
public final class w9_2 {
    public static final w9_2 l = new w9_2();

    private final Flags flags = new Flags();

    /** The current flags. */
    public Flags a() {
        return flags;
    }

    public static final class Flags {
        public volatile boolean enabled;

        /** The flag's value. */
        public Object c() {
            return enabled;
        }
    }
}
