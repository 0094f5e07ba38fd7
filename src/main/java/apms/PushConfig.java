/*
 * Holds push settings copied once from a mutable Builder at construction, so later changes to the
 * builder do not reach an existing PushConfig. Builder fields left unset arrive as null or false.
 */
package apms;

public final class PushConfig {
    public final String action;
    public final boolean enabled;
    public final Class receiverClass;
    public final String clickAction;
    public final Class activityClass;

    public PushConfig(PushConfig.Builder builder) {
        this.action = builder.action;
        this.receiverClass = builder.receiverClass;
        this.clickAction = builder.clickAction;
        this.activityClass = builder.activityClass;
        this.enabled = builder.enabled;
    }

    public static final class Builder {
        public String action;
        public Class receiverClass;
        public boolean enabled;
        public String clickAction;
        public Class activityClass;
    }
}
