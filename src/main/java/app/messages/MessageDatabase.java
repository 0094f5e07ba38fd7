/*
 * Stores push messages, message groups, logs and login checks in a database built on
 * DatabaseHelper, and exposes one shared instance through getInstance. Writes go through insert
 * and update with ContentValues, or through execute with positional parameters whose order must
 * match the question marks. Reads build SQL by concatenation after escapeSql doubles quotes. The
 * lookups that turn a row into an object close their cursor in finally, while getLogs hands its
 * cursor back open. A group's NEW_MSG_CNT is computed by a subquery over TBL_MSG only when the
 * group row is inserted or updated, so it is only as current as that last write.
 */
package app.messages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.LogEntry;
import model.PushMessage;
import model.MessageGroup;

import apms.StringUtil;

import apms.ApmsLog;
import app.database.DatabaseHelper;

import java.util.ArrayList;

public final class MessageDatabase extends DatabaseHelper {
    public static MessageDatabase instance;

    public MessageDatabase(Context context) {
        super(context);
        // These are assigned after super(context) returns, so code running inside the superclass
        // constructor still sees the fields' earlier values.
        databaseName = "pms_3.0.db";
        databaseVersion = 33;
    }

    public static MessageDatabase getInstance(Context context) {
        // Only the first Context is kept, and a later call with a different Context returns the
        // instance built from the first one.
        if (instance == null) {
            instance = new MessageDatabase(context);
        }
        return instance;
    }

    @Override
    public final void onError(Exception exception) {
        // Logs the message and the stack trace, and does not rethrow.
        ApmsLog.error("printError:" + exception.getMessage());
        exception.printStackTrace();
    }

    public final void insertLog(LogEntry logEntry) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_DATE", logEntry.date);
        contentValues.put("_TIME", logEntry.time);
        contentValues.put("LOG_TYPE_FLAG", logEntry.logTypeFlag);
        // The flag picks extra columns: "A" adds API, PARAM and RESULT, "P" adds PRIVATELOG as an
        // empty string, and any other flag stores only date, time and flag.
        if ("A".equals(logEntry.logTypeFlag)) {
            contentValues.put("API", logEntry.api);
            contentValues.put("PARAM", logEntry.param);
            contentValues.put("RESULT", logEntry.result);
        } else if ("P".equals(logEntry.logTypeFlag)) {
            contentValues.put("PRIVATELOG", "");
        }
        insert("TBL_LOGS", contentValues);
    }

    public final Boolean isDifferentLogin(String customerId) {
        Cursor temp = query("SELECT * FROM TBL_LOGIN_CHECK ORDER BY DATE DESC ");
        // Starts true, so a null cursor, an empty table or an exception before any comparison all
        // report a different login, and false comes only from a CUST_ID equal to customerId; with
        // getCount 0 the loop is skipped and true is returned.
        Boolean different = true;
        if (temp != null) {
            try {
                temp.moveToFirst();
                for (int i = 0; i < temp.getCount(); i++) {
                    String custId = temp.getString(temp.getColumnIndexOrThrow("CUST_ID"));
                    temp.getString(temp.getColumnIndexOrThrow("DATE"));
                    if (custId.equals(customerId)) {
                        different = false;
                    } else {
                        different = true;
                    }
                }
            } catch (Exception e) {
            } finally {
                if (!temp.isClosed()) {
                    temp.close();
                }
            }
        }
        return different;
    }

    public final void insertMessageGroup(PushMessage message) {
        ArrayList<String> params = new ArrayList<>();
        params.add(message.userMsgId);
        params.add(message.msgGrpName);
        params.add(message.msgText);
        params.add(message.msgGrpCd);
        params.add(message.msgId);
        params.add(message.msgType);
        params.add(message.regDate);
        params.add(message.msgGrpCd);
        // Eight values fill eight placeholders, with msgGrpCd bound to both MSG_GRP_CD and the
        // subquery, so NEW_MSG_CNT counts every TBL_MSG row of that group, read or not.
        execute("INSERT INTO TBL_MSG_GRP(USER_MSG_ID,MSG_GRP_NM,MSG_TEXT,MSG_GRP_CD,MSG_ID,MSG_TYPE,REG_DATE,NEW_MSG_CNT)  VALUES ( ?, ?, ?, ?, ?, ?, ?, (SELECT COUNT(0) FROM TBL_MSG WHERE MSG_GRP_CD = ?))", params);
    }

    public final void updateMessageGroup(PushMessage message) {
        ArrayList<String> params = new ArrayList<>();
        params.add(message.userMsgId);
        params.add(message.msgGrpName);
        params.add(message.msgText);
        params.add(message.msgGrpCd);
        params.add(message.msgId);
        params.add(message.msgType);
        params.add(message.regDate);
        params.add(message.msgGrpCd);
        params.add(message.msgGrpCd);
        // Nine values, where the last two msgGrpCd entries feed the unread-count subquery and the
        // WHERE clause; a group holding 3 messages, 2 with READ_YN 'N', gets NEW_MSG_CNT 2,
        // whereas insertMessageGroup would store 3.
        execute("UPDATE TBL_MSG_GRP SET USER_MSG_ID=?, MSG_GRP_NM=?, MSG_TEXT=?, MSG_GRP_CD=?, MSG_ID=?, MSG_TYPE=?, REG_DATE=?, NEW_MSG_CNT = CAST (( SELECT COUNT(0) FROM TBL_MSG WHERE READ_YN = 'N' AND MSG_GRP_CD =? ) AS INTEGER) WHERE MSG_GRP_CD=? ", params);
    }

    public final void insertMessage(PushMessage pushMessage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("USER_MSG_ID", pushMessage.userMsgId);
        contentValues.put("MSG_GRP_NM", pushMessage.msgGrpName);
        contentValues.put("APP_LINK", pushMessage.appLink);
        contentValues.put("ICON_NAME", pushMessage.iconName);
        contentValues.put("MSG_ID", pushMessage.msgId);
        contentValues.put("PUSH_TITLE", pushMessage.pushTitle);
        contentValues.put("PUSH_MSG", pushMessage.pushMsg);
        contentValues.put("MSG_TEXT", pushMessage.msgText);
        contentValues.put("MAP1", pushMessage.map1);
        contentValues.put("MAP2", pushMessage.map2);
        contentValues.put("MAP3", pushMessage.map3);
        contentValues.put("MSG_TYPE", pushMessage.msgType);
        // DEL_YN is stored as given here, while updateMessage turns an empty value into "N", and
        // getMessage only finds rows whose DEL_YN is 'N'.
        contentValues.put("DEL_YN", pushMessage.delYn);
        contentValues.put("READ_YN", pushMessage.readYn);
        contentValues.put("EXPIRE_DATE", pushMessage.expireDate);
        contentValues.put("REG_DATE", pushMessage.regDate);
        contentValues.put("MSG_GRP_CD", pushMessage.msgGrpCd);
        insert("TBL_MSG", contentValues);
    }

    public final void updateMessage(PushMessage message) {
        ContentValues contentValues = new ContentValues();
        String userMsgId = message.userMsgId;
        contentValues.put("USER_MSG_ID", userMsgId);
        contentValues.put("MSG_GRP_NM", message.msgGrpName);
        contentValues.put("APP_LINK", message.appLink);
        contentValues.put("ICON_NAME", message.iconName);
        contentValues.put("PUSH_TITLE", message.pushTitle);
        contentValues.put("PUSH_MSG", message.pushMsg);
        contentValues.put("MSG_TEXT", message.msgText);
        contentValues.put("MAP1", message.map1);
        contentValues.put("MAP2", message.map2);
        contentValues.put("MAP3", message.map3);
        // "-1" leaves the stored group code unchanged, and msgGrpCd must be non-null or equals
        // throws NullPointerException.
        if (!message.msgGrpCd.equals("-1")) {
            contentValues.put("MSG_GRP_CD", message.msgGrpCd);
        }

        contentValues.put("MSG_TYPE", message.msgType);
        String delYn;
        if (StringUtil.isEmpty(message.delYn)) {
            delYn = "N";
        } else {
            delYn = message.delYn;
        }

        contentValues.put("DEL_YN", delYn);
        contentValues.put("READ_YN", message.readYn);
        contentValues.put("EXPIRE_DATE", message.expireDate);
        contentValues.put("REG_DATE", message.regDate);
        // Rows are matched by USER_MSG_ID, and MSG_ID is not written, so it keeps its inserted
        // value.
        update("TBL_MSG", contentValues, "USER_MSG_ID=?", new String[]{userMsgId});
    }

    public final Cursor getLogs(String flag, String date) {
        // The cursor is returned open and the caller must close it, with rows ordered by _ID
        // ascending.
        return query("SELECT *  FROM TBL_LOGS WHERE LOG_TYPE_FLAG='" + escapeSql(flag) + "' AND _DATE='" + escapeSql(date) + "' ORDER BY _ID ASC ");
    }

    public final MessageGroup getMessageGroup(String groupCode) {
        Cursor temp = query("SELECT *  FROM TBL_MSG_GRP WHERE MSG_GRP_CD='" + escapeSql(groupCode) + "'");
        MessageGroup group = null;
        try {
            // If query returned null, moveToFirst throws NullPointerException, the catch turns
            // that into a null result, and the null check in finally covers the same case.
            if (temp.moveToFirst()) {
                group = new MessageGroup(temp);
            }
            return group;
        } catch (Exception e) {
            return null;
        } finally {
            if (temp != null && !temp.isClosed()) {
                temp.close();
            }
        }
    }

    public final PushMessage getMessage(String id) {
        // A row whose DEL_YN is not 'N', or whose group is '999999', is never returned, so a
        // message stored with DEL_YN 'Y' yields null here.
        Cursor temp = query("SELECT *  FROM TBL_MSG WHERE USER_MSG_ID='" + escapeSql(id) + "' AND DEL_YN='N' AND MSG_GRP_CD!='999999'");
        PushMessage message = null;
        try {
            if (temp.moveToFirst()) {
                message = new PushMessage(temp);
            }
            return message;
        } catch (Exception e) {
            return null;
        } finally {
            if (temp != null && !temp.isClosed()) {
                temp.close();
            }
        }
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeSql(String value) {
        // Example: "O'Brien" becomes "O''Brien", while a null value stays null and is concatenated
        // as the text null, so the query compares against 'null'.
        return value == null ? null : value.replace("'", "''");
    }
}
