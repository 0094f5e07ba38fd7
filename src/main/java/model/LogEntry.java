/*
 * Plain data holder with no logic: every field is a public string that the caller sets directly.
 */
package model;

/**
 * One TBL_LOGS row. ApiClient fills it for each API call; logTypeFlag "A" marks an API log.
 */
public final class LogEntry {
    public String date;
    public String time;
    public String logTypeFlag;
    public String api;
    public String param;
    public String result;
}
