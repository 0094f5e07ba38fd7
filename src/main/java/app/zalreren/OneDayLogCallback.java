/*
 * Callback that acts only on a "000" reply. It deletes stored log rows day by day, from the date
 * saved under "yesterday" up to today, then saves today's date there and sets "oneday_log" to "Y".
 */
package app.zalreren;

import android.content.Context;

import androidx.activity.PrefsUtil;

import org.json.JSONObject;

import app.api.ApiClient;
import apms.DateUtils;
import app.database.DatabaseHelper;

public final class OneDayLogCallback implements ApiClient.ResultCallback {
    public final LogCollector owner;
    public final ApiClient.ResultCallback listener;

    public OneDayLogCallback(LogCollector owner) {
        this.owner = owner;
        listener = null;
    }

    @Override
    public void onResult(String errCode, JSONObject response) {
        if ("000".equals(errCode)) {
            LogCollector collector = owner;
            Context c = collector.context;
            try {
                String prevDate = PrefsUtil.getString(c, "yesterday");
                String curDate = DateUtils.getCurrentDate();
                String oneDateAfter = prevDate;

                // delete the logs of every day from the last saved day up to today
                for (long idx = 0, dCount = DateUtils.daysBetween(prevDate, curDate);
                     idx < dCount; idx++) {
                    DatabaseHelper logDb = collector.logDb;
                    // Each pass deletes the rows for prevDate, then moves prevDate on by one day
                    // with nextDay. If daysBetween gives 2, the rows of the saved day and of the
                    // day after are deleted, and today's rows stay.
                    logDb.delete("TBL_LOGS", "_DATE=?", new String[]{prevDate});
                    oneDateAfter = DateUtils.nextDay(prevDate);
                    prevDate = oneDateAfter;
                }

                // An exception above skips these writes, so the next successful reply starts again
                // from the same saved day.
                PrefsUtil.putString(c, "yesterday", DateUtils.getCurrentDate());
                PrefsUtil.putString(c, "oneday_log", "Y");
            } catch (Exception e) { e.printStackTrace(); }
        }
        if (listener != null) listener.onResult(errCode, response);
    }
}
