/*
 * Downloads the message list page by page from the "newMsg.m" endpoint and merges it into the
 * local message store. requestMessages saves its arguments in fields and sends the body from
 * buildRequest. Its callback stores messages sent today or later, creates a new negative group for
 * each new H or L message, and refreshes one group row per other group code. A full page triggers
 * a request for the next page with the saved fields; the caller's listener fires only once
 * finished is set, which happens when paging ends or the server answers with a code other than
 * "000". After each "000" reply, expired messages and empty groups are removed.
 */
package app.zalreren;

import android.app.Activity;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.activity.PrefsUtil;

import app.api.ApiClient;
import apms.ApmsLog;
import apms.DateUtils;
import apms.StringUtil;
import model.PushMessage;
import app.messages.MessageDatabase;

public final class MessageListFetcher extends BaseHandler {
    /**
     * Set false at the start of each request and true when paging stops. The callback calls the
     * listener only while it is true, so intermediate pages are not forwarded.
     */
    public boolean finished;
    /**
     * Arguments of the page in flight. The callback reads them back to request the next page, and
     * row is also the full-page size that the callback compares against.
     */
    public String type, reqUserMsgId, msgGrpCd, page, row;
    /**
     * Caller's callback, carried unchanged into every following page request.
     */
    public ApiClient.ResultCallback listener;
    // Set by WebViewManager before fetch, which passes the same values as arguments
    public String lastUserMsgId, baseId, rowCount;
    public ApiClient.ResultCallback callback;
    public boolean showLoading;

    public MessageListFetcher(Activity callingActivity) {
        super(callingActivity);
    }

    /**
     * Same as requestMessages.
     */
    public final void fetch(String type, String reqUserMsgId, String msgGrpCd, String page, String row,
                            ApiClient.ResultCallback listener) {
        requestMessages(type, reqUserMsgId, msgGrpCd, page, row, listener);
    }

    /**
     * Builds {type, reqUserMsgId, msgGrpCd, pageInfo:{page, row}} as the newMsg.m body. A null
     * argument leaves its key out, and null is returned if building the JSON throws.
     */
    public final JSONObject buildRequest(String type, String reqUserMsgId, String msgGrpCd,
                                         String page, String row) {
        try {
            JSONObject request = new JSONObject();
            request.put("type", type);
            request.put("reqUserMsgId", reqUserMsgId);
            request.put("msgGrpCd", msgGrpCd);

            JSONObject pageInfo = new JSONObject();
            pageInfo.put("page", page);
            pageInfo.put("row", row);
            request.put("pageInfo", pageInfo);
            return request;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void requestMessages(final String type, final String reqUserMsgId,
                                      final String msgGrpCd, final String page, final String row,
                                      final ApiClient.ResultCallback listener) {
        // Reset before the call: a full-page reply never sets finished itself, so a true value
        // left by an earlier run would otherwise release the listener after only the first page.
        finished = false;
        // Saved so that the callback below can send the same query again for page + 1.
        this.type = type;
        this.reqUserMsgId = reqUserMsgId;
        this.msgGrpCd = msgGrpCd;
        this.page = page;
        this.row = row;
        this.listener = listener;

        try {
            api.sendRequest("newMsg.m",
                    buildRequest(type, reqUserMsgId, msgGrpCd, page, row),
                    new ApiClient.ResultCallback() {
                        @Override
                        public void onResult(String errCode, JSONObject response) {

                            // Any other code stores nothing and ends paging, so the listener
                            // receives the error code and response.
                            if ("000".equals(errCode)) {

                                HashMap<String, PushMessage> lastest = new HashMap<>();
                                JSONArray msgs;
                                MessageDatabase db = MessageListFetcher.this.db;

                                try {
                                    // If "maxUserMsgId" or "msgs" is missing, the exception skips
                                    // the rest of this page and ends the paging, so the listener
                                    // is still called.
                                    PrefsUtil.putString(context, "max_user_msg_id", response.getString("maxUserMsgId"));
                                    msgs = response.getJSONArray("msgs");
                                    int msgListSize = msgs.length();
                                    ApmsLog.debug("msgListSize=" + msgListSize);
                                    if (msgListSize < 1) {
                                        finished = true;
                                    } else {
                                        PushMessage item;
                                        String msgType;
                                        // An exception inside this loop, such as a non-numeric
                                        // sendDate or regDate, also ends in the outer catch. Later
                                        // items and the group writes from lastest are then
                                        // skipped, and finished is set.
                                        for (int idx = 0; idx < msgListSize; idx++) {
                                            item = new PushMessage(
                                                    msgs.getJSONObject(idx));
                                            msgType = item.msgType;
                                            // dates are compared by day (yyyyMMdd)
                                            if ((Long.parseLong(item.sendDate) / 1000000)
                                                    >= (Long.parseLong(DateUtils.getCurrentDateTime()) / 1000000)) {
                                                // Items sent before today skip this whole block but
                                                // still count in msgListSize for the full-page test.
                                                // A message that is already stored is updated in
                                                // place; for H and L types its group code is first
                                                // set to "-1".
                                                if (db.getMessage(item.msgId) != null) {
                                                    if ("H".equals(msgType) || "L".equals(msgType))
                                                        item.msgGrpCd = "-1";
                                                    db.updateMessage(item);
                                                } else {
                                                    // New messages are stored as unread.
                                                    item.readYn = "N";
                                                    if ("H".equals(msgType) || "L".equals(msgType)) {
                                                        // New H and L messages get the script text below
                                                        // appended to their content before they are stored.
                                                        if (!StringUtil.isEmpty("var isExecute = false;\nvar prefix = 'javascript:parent.location.href=';\n\nvar replacePMSLink = function() {\n    if (isExecute) {\n        return false;\n    }\n    var metas = document.getElementsByTagName(\"meta\");\n    var msgId;\n    var msgPushType;\n    for (var metaName in metas) {\n        var metaTag = metas[metaName];\n        if (metaTag.name == 'msgId') {\n            if (msgId == null) {\n                msgId = metaTag.content;\n            }\n        } else if (metaTag.name == 'msgPushType') {\n            if (msgPushType == null) {\n                msgPushType = metaTag.content;\n            }\n        }\n    }\n\n    var result = '';\n    var body = document.body;\n    try {\n        linkSeq = 0;\n        result = body.innerHTML.replace(\n            /<a\\s*href\\s*=\\s*([\"']*)([^'\">\\s]+)\\1(.*?)>/g,\n            function($0, $1, $2, $3) {\n                return getATag(msgId, ++(linkSeq), msgPushType, $2);\n            }\n        );\n        body.innerHTML=result;\n        return true;\n    } catch (err) {\n        return false;\n    } finally {\n        isExecute = true;\n    }\n};\n\n// get a tag\nvar getATag = function(msgId, linkSeq, msgPushType, href) {\n    if (isAndroidPMS()) {\n        // android\n        var listener = 'return onClickPMS(\\'' + msgId + '\\', \\'' + linkSeq + '\\', \\'' + msgPushType + '\\');';\n        return '<a href=\\\"' + href + '\\\" onmousedown=\\\"' + listener + '\\\">';\n    } else  {\n        // ios\n        var idx = href.indexOf(prefix);\n        var url = idx < 0 ? href : href.substr(idx + prefix.length);\n\n        var aHref = (idx < 0 ? '' : prefix);\n        aHref += 'pms://||'+msgId+'||'+linkSeq+'||'+msgPushType+'||'+url;\n\n        return '<a href=\\\"' + aHref + '\\\">';\n    }\n}\n\nvar onClickPMS = function(msgId, linkSeq, msgPushType) {\n    try {\n        // android\n        window.pms.addRichClick(msgId, linkSeq, msgPushType);\n    } catch(err) {\n        // ios\n        // location.href='pms://||'+msgId+'||'+linkSeq+'||'+msgPushType;\n    }\n    return true;\n};\n\n// only android\nvar isAndroidPMS = function() {\n    try {return window.pms.isReplaceLink();} catch(err) {return false;}\n};\n\nif (isAndroidPMS()) {\n    // only android\n    replacePMSLink();\n}\n")) {
                                                            item.content += "var isExecute = false;\nvar prefix = 'javascript:parent.location.href=';\n\nvar replacePMSLink = function() {\n    if (isExecute) {\n        return false;\n    }\n    var metas = document.getElementsByTagName(\"meta\");\n    var msgId;\n    var msgPushType;\n    for (var metaName in metas) {\n        var metaTag = metas[metaName];\n        if (metaTag.name == 'msgId') {\n            if (msgId == null) {\n                msgId = metaTag.content;\n            }\n        } else if (metaTag.name == 'msgPushType') {\n            if (msgPushType == null) {\n                msgPushType = metaTag.content;\n            }\n        }\n    }\n\n    var result = '';\n    var body = document.body;\n    try {\n        linkSeq = 0;\n        result = body.innerHTML.replace(\n            /<a\\s*href\\s*=\\s*([\"']*)([^'\">\\s]+)\\1(.*?)>/g,\n            function($0, $1, $2, $3) {\n                return getATag(msgId, ++(linkSeq), msgPushType, $2);\n            }\n        );\n        body.innerHTML=result;\n        return true;\n    } catch (err) {\n        return false;\n    } finally {\n        isExecute = true;\n    }\n};\n\n// get a tag\nvar getATag = function(msgId, linkSeq, msgPushType, href) {\n    if (isAndroidPMS()) {\n        // android\n        var listener = 'return onClickPMS(\\'' + msgId + '\\', \\'' + linkSeq + '\\', \\'' + msgPushType + '\\');';\n        return '<a href=\\\"' + href + '\\\" onmousedown=\\\"' + listener + '\\\">';\n    } else  {\n        // ios\n        var idx = href.indexOf(prefix);\n        var url = idx < 0 ? href : href.substr(idx + prefix.length);\n\n        var aHref = (idx < 0 ? '' : prefix);\n        aHref += 'pms://||'+msgId+'||'+linkSeq+'||'+msgPushType+'||'+url;\n\n        return '<a href=\\\"' + aHref + '\\\">';\n    }\n}\n\nvar onClickPMS = function(msgId, linkSeq, msgPushType) {\n    try {\n        // android\n        window.pms.addRichClick(msgId, linkSeq, msgPushType);\n    } catch(err) {\n        // ios\n        // location.href='pms://||'+msgId+'||'+linkSeq+'||'+msgPushType;\n    }\n    return true;\n};\n\n// only android\nvar isAndroidPMS = function() {\n    try {return window.pms.isReplaceLink();} catch(err) {return false;}\n};\n\nif (isAndroidPMS()) {\n    // only android\n    replacePMSLink();\n}\n";
                                                        }
                                                        // each such message gets its own new group below the lowest existing code
                                                        Cursor grpCursor = db.rawQuery("SELECT IFNULL(MIN(CAST(MSG_GRP_CD AS INTEGER)), -1)  FROM TBL_MSG_GRP");
                                                        grpCursor.moveToFirst();
                                                        int m = grpCursor.getInt(0);
                                                        if (!grpCursor.isClosed()) {
                                                            grpCursor.close();
                                                        }
                                                        // Example: an empty table gives m = -1 and the code
                                                        // "-2"; a lowest code of 5 gives 0 - 1 = "-1"; a
                                                        // lowest code of -3 gives "-4". The result is
                                                        // therefore always -1 or lower.
                                                        item.msgGrpCd = String.valueOf((m > 0 ? 0 : m) - 1);
                                                        // The group row is written from this message
                                                        // straight away, because H and L messages are kept
                                                        // out of lastest below.
                                                        db.insertMessageGroup(item);
                                                    }
                                                    db.insertMessage(item);
                                                }
                                                // Other types compete for their group's slot in
                                                // lastest. A newcomer replaces the held message only
                                                // if its regDate is no earlier and its userMsgId is
                                                // strictly larger. Example: with (regDate 10, id 5)
                                                // held, (10, 6) wins and (11, 4) does not.
                                                if (!("H".equals(msgType) || "L".equals(msgType))) {
                                                    if (!lastest.containsKey(item.msgGrpCd) ||
                                                            (lastest.containsKey(item.msgGrpCd) &&
                                                                    ((Long.parseLong(lastest.get(item.msgGrpCd).regDate) <= Long.parseLong(item.regDate))
                                                                            && (Long.parseLong(lastest.get(item.msgGrpCd).userMsgId) < Long.parseLong(item.userMsgId))))) {
                                                        lastest.put(item.msgGrpCd, item);
                                                    }
                                                }
                                            }
                                        }

                                        // One write per group code seen on this page, built from
                                        // that group's chosen message: an update when the group
                                        // row exists, otherwise an insert.
                                        Iterator<String> iter = lastest.keySet().iterator();
                                        while (iter.hasNext()) {
                                            String grpCd = iter.next();
                                            item = lastest.get(grpCd);
                                            if (db.getMessageGroup(grpCd) != null) db.updateMessageGroup(item);
                                            else db.insertMessageGroup(item);
                                        }

                                        try {
                                            // a full page means more messages may follow
                                            if (msgListSize >= Integer.parseInt(MessageListFetcher.this.row)) {
                                                requestMessages(MessageListFetcher.this.type, MessageListFetcher.this.reqUserMsgId,
                                                        MessageListFetcher.this.msgGrpCd,
                                                        "" + (Integer.parseInt(MessageListFetcher.this.page) + 1),
                                                        MessageListFetcher.this.row, MessageListFetcher.this.listener);
                                            } else finished = true;
                                        } catch (Exception e) { e.printStackTrace(); }
                                    }
                                } catch (Exception e) { e.printStackTrace(); finished = true; }

                                // Runs after every "000" reply, even when the page failed to
                                // parse. Both sides are divided by 100, which drops their last two
                                // digits (12345678 / 100 = 123456), and rows whose reduced
                                // EXPIRE_DATE is below the reduced current value are deleted.
                                db.delete("TBL_MSG", "CAST(EXPIRE_DATE AS LONG) / 100 < CAST(? AS LONG)",
                                        new String[]{"" + Long.parseLong(DateUtils.getCurrentDateTime()) / 100L});

                                // removes groups that no longer hold any message
                                Cursor cursor = db.rawQuery("SELECT *  FROM TBL_MSG_GRP ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC");
                                // On an empty result, moveToFirst leaves the cursor after the last
                                // row, so the loop body never runs.
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    String grpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
                                    try {
                                        // db.open is called with its openHelper before each
                                        // statement. A failure goes to handleError and the loop
                                        // moves on to the next group.
                                        db.open(db.openHelper);
                                        // Because of the COUNT subquery, the delete does nothing
                                        // for a group that still has messages.
                                        db.database.execSQL("DELETE FROM TBL_MSG_GRP WHERE (SELECT COUNT(0) FROM TBL_MSG WHERE MSG_GRP_CD = ?) <= 0  AND MSG_GRP_CD = ?",
                                                new Object[]{grpCd, grpCd});
                                    } catch (Exception e) {
                                        db.handleError(e);
                                    }
                                    cursor.moveToNext();
                                }
                                if (!cursor.isClosed()) {
                                    cursor.close();
                                }
                            } else finished = true;
                            // Reached for every response; full intermediate pages arrive here with
                            // finished false and are not forwarded.
                            if (listener != null && finished)
                                listener.onResult(errCode, response);
                        }
                    }
            );
        } catch (Exception e) { e.printStackTrace(); }
    }
}
