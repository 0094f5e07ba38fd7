/*
 * Builds a push message either from the current row of a database cursor or from a JSON object,
 * and both ways fill the same public fields. Both constructors copy the group name into msgGrpName
 * and msgGrpNm, and copy msgText into content, so either field of each pair can be read. The
 * cursor path accepts missing columns and leaves those fields null, while the JSON path turns
 * missing keys into empty strings. sendDate comes only from JSON, and neither constructor sets
 * status.
 */
package model;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * One push message: a TBL_MSG row, or one item of a "newMsg.m" reply's msgs array. The JSON keys
 * are the field names, with "msgGrpNm" for the group name.
 */
public final class PushMessage {
    public String userMsgId;
    public String msgGrpName;
    // The same group name under the name the message list upload uses
    public String msgGrpNm;
    public String appLink;
    public String iconName;
    public String msgId;
    public String pushTitle;
    public String pushMsg;
    public String msgText;
    public String map1;
    public String map2;
    public String map3;
    public String msgType;
    public String delYn;
    public String readYn;
    public String expireDate;
    public String regDate;
    public String msgGrpCd;
    // yyyyMMddHHmmss; only in the server reply, not stored
    public String sendDate;
    // The message body for display, the same text as msgText
    public String content;
    // Set by PushReceiver; no column holds it
    public String status;

    /**
     * Creates an empty message whose fields all start null, for callers that fill them one by one.
     */
    public PushMessage() {
    }

    /**
     * Every field is read through column, so a query that selects only some of these columns still
     * works; sendDate is never read here and stays null.
     */
    public PushMessage(Cursor cursor) {
        userMsgId = column(cursor, "USER_MSG_ID");
        msgGrpName = column(cursor, "MSG_GRP_NM");
        msgGrpNm = msgGrpName;
        appLink = column(cursor, "APP_LINK");
        iconName = column(cursor, "ICON_NAME");
        msgId = column(cursor, "MSG_ID");
        pushTitle = column(cursor, "PUSH_TITLE");
        pushMsg = column(cursor, "PUSH_MSG");
        msgText = column(cursor, "MSG_TEXT");
        map1 = column(cursor, "MAP1");
        map2 = column(cursor, "MAP2");
        map3 = column(cursor, "MAP3");
        msgType = column(cursor, "MSG_TYPE");
        delYn = column(cursor, "DEL_YN");
        readYn = column(cursor, "READ_YN");
        expireDate = column(cursor, "EXPIRE_DATE");
        regDate = column(cursor, "REG_DATE");
        msgGrpCd = column(cursor, "MSG_GRP_CD");
        content = msgText;
    }

    /**
     * Missing keys give "", except delYn and readYn, which default to "N".
     */
    public PushMessage(JSONObject json) {
        userMsgId = json.optString("userMsgId");
        msgGrpName = json.optString("msgGrpNm");
        msgGrpNm = msgGrpName;
        appLink = json.optString("appLink");
        iconName = json.optString("iconName");
        msgId = json.optString("msgId");
        pushTitle = json.optString("pushTitle");
        pushMsg = json.optString("pushMsg");
        msgText = json.optString("msgText");
        map1 = json.optString("map1");
        map2 = json.optString("map2");
        map3 = json.optString("map3");
        msgType = json.optString("msgType");
        delYn = json.optString("delYn", "N");
        readYn = json.optString("readYn", "N");
        expireDate = json.optString("expireDate");
        regDate = json.optString("regDate");
        msgGrpCd = json.optString("msgGrpCd");
        sendDate = json.optString("sendDate");
        content = msgText;
    }

    /**
     * Returns null instead of throwing when the cursor has no column of that name, because
     * getColumnIndex gives -1 for it.
     */
    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }
}
