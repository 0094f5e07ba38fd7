/*
 * Builds the upload body for stored logs by walking each day from a start date up to today. For
 * every day it reads the "A" rows and then the "P" rows from MessageDatabase, turning each cursor
 * row into a JSON object inside one "logs" array. The rows therefore come out in order of day,
 * then flag, then cursor order.
 */
package app.zalreren;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apms.DateUtils;
import app.messages.MessageDatabase;

/**
 * Builds the "collectLog.m" body from the stored logs. OneDayLogCallback deletes the same days
 * after a "000" reply.
 */
public final class LogCollector extends BaseHandler {
    /**
     * Points at the database handle that BaseHandler's constructor provides; that is why it is
     * assigned only after super runs.
     */
    public final MessageDatabase logDb;

    public LogCollector(Context context) {
        super(context);
        logDb = db;
    }

    /**
     * {"logs": [...]} with the API ("A") and private ("P") logs of each day from date up to, not
     * including, today. A date of today gives an empty list. Returns null on JSONException.
     */
    public final JSONObject buildLogBody(String date) {
        try {
            JSONArray logs = new JSONArray();
            // Today is read once, before the loop, so the end of the range stays fixed for the
            // whole build.
            String today = DateUtils.getCurrentDate();
            // The day strings are compared with String.compareTo, so their order is lexicographic.
            // A date one day before today gives one pass; a date of today or later gives no pass
            // and an empty "logs" array. date must not be null.
            for (String day = date; day.compareTo(today) < 0; day = DateUtils.nextDay(day)) {
                for (String flag : new String[]{"A", "P"}) {
                    Cursor cursor = logDb.getLogs(flag, day);
                    // A null cursor is skipped, so that day and flag add nothing to the array.
                    if (cursor == null) {
                        continue;
                    }
                    while (cursor.moveToNext()) {
                        JSONObject log = new JSONObject();
                        // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                        // missing. The catch below handles only JSONException, so that exception
                        // propagates to the caller.
                        log.put("date", cursor.getString(cursor.getColumnIndexOrThrow("_DATE")));
                        log.put("time", cursor.getString(cursor.getColumnIndexOrThrow("_TIME")));
                        log.put("logTypeFlag", cursor.getString(cursor.getColumnIndexOrThrow("LOG_TYPE_FLAG")));
                        log.put("api", cursor.getString(cursor.getColumnIndexOrThrow("API")));
                        log.put("param", cursor.getString(cursor.getColumnIndexOrThrow("PARAM")));
                        log.put("result", cursor.getString(cursor.getColumnIndexOrThrow("RESULT")));
                        log.put("privateLog", cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG")));
                        logs.put(log);
                    }
                    // Each cursor is closed once its rows are copied, before the next flag or day
                    // is queried.
                    cursor.close();
                }
            }
            JSONObject body = new JSONObject();
            body.put("logs", logs);
            return body;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
