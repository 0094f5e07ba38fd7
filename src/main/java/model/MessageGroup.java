/*
 * Copies the current row of a message group query into public fields, reading each column by its
 * name.
 */
package model;

import android.database.Cursor;

/**
 * One TBL_MSG_GRP row.
 */
public final class MessageGroup {
    public String userMsgId;
    public String msgGrpNm;
    public String msgText;
    public String msgGrpCd;
    public String msgId;
    public String msgType;
    public String regDate;
    public int newMsgCnt;

    /**
     * Reads only the row the cursor is on, so the caller must move the cursor to a row first;
     * getColumnIndexOrThrow throws IllegalArgumentException if the query lacks any of the eight
     * columns, so the projection must include NEW_MSG_CNT as well.
     */
    public MessageGroup(Cursor cursor) {
        userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
        msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_NM"));
        msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
        msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
        msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
        msgType = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TYPE"));
        regDate = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
        newMsgCnt = cursor.getInt(cursor.getColumnIndexOrThrow("NEW_MSG_CNT"));
    }
}
