/*
 * Immutable holder of four push on/off choices. Each getter returns the boxed Boolean given to the
 * constructor, which may be null, so a caller that unboxes it in a condition must handle null
 * first.
 */
package model;

/**
 * The four push choices (all, marketing, message, night) the settings screen starts from.
 */
public class PushModel {
    private final Boolean push;
    private final Boolean mktPush;
    private final Boolean msgPush;
    private final Boolean nightPush;

    public PushModel(Boolean push, Boolean mktPush, Boolean msgPush, Boolean nightPush) {
        this.push = push;
        this.mktPush = mktPush;
        this.msgPush = msgPush;
        this.nightPush = nightPush;
    }

    public Boolean isPush() {
        return push;
    }

    public Boolean isMktPush() {
        return mktPush;
    }

    public Boolean isMsgPush() {
        return msgPush;
    }

    public Boolean isNightPush() {
        return nightPush;
    }
}
