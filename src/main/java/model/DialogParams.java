/*
 * Holds the fields of a push message, read by key from an intent's extras Bundle. Bundle.getString
 * gives null for a missing key or a non-string value, so any field can be null. link is reached
 * only through getLink.
 */
package model;

import android.os.Bundle;

/**
 * A push message as it arrives in the extras of a push intent (FCM data or MQTT JSON keys, all
 * strings): "i" message id, "notiTitle", "notiMsg", "t" message type, "message" (html or url of
 * an H/L popup), "notiImg" image url, "colorize" and "d" link. A null bundle leaves every field null.
 */
public class DialogParams {
    public String msgId;
    public String title;
    public String message;
    public String msgType;
    public String colorize;
    /** The popup's text, the same value as message. */
    public String content;
    /** The popup's content type, the same value as msgType. */
    public String type;
    public String html;
    public String imageUrl;
    private String link;

    public DialogParams(Bundle extras) {
        if (extras == null) {
            // The early return leaves every field null, including content and type.
            return;
        }
        msgId = extras.getString("i");
        title = extras.getString("notiTitle");
        message = extras.getString("notiMsg");
        msgType = extras.getString("t");
        colorize = extras.getString("colorize");
        // These are copied once at construction, so changing message or msgType later does not
        // update content or type.
        content = message;
        type = msgType;
        html = extras.getString("message");
        imageUrl = extras.getString("notiImg");
        link = extras.getString("d");
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        // content and type are left out because they repeat message and msgType.
        return "DialogParams{msgId=" + msgId + ", title=" + title + ", message=" + message
                + ", msgType=" + msgType + ", html=" + html + ", imageUrl=" + imageUrl
                + ", colorize=" + colorize + ", link=" + link + "}";
    }
}
