/*
 * Date and time helpers built on compact digit strings such as yyyyMMdd, yyyyMMddHHmmss and
 * HHmmss. daysBetween and nextDay parse in UTC, the current-time getters format in Asia/Seoul, and
 * secondsBetween and isAfter use the device default zone. secondsBetween relies on
 * adjustHourPrefix and a lenient parser to treat an hour written as 00 as belonging to the next
 * day. The do-not-disturb check changes the Date objects it is given.
 */
package apms;

import android.annotation.SuppressLint;

import app.text.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// 날짜 관련 처리 클래스
public final class DateUtils {
    /**
     * When time starts with findPrefix, its first two characters are replaced by replacePrefix,
     * whatever findPrefix's length: ("003015", "00", "24") gives "243015"; any other string comes
     * back unchanged.
     */
    public static String adjustHourPrefix(String time, String findPrefix, String replacePrefix) {
        int idx = time.indexOf(findPrefix);
        if (idx != -1 && idx == 0) {
            return StringUtils.concat(replacePrefix, time.substring(2));
        }
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public static long daysBetween(String start, String end) {
        long days = 0;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            // UTC days are all 24 hours long, so a daylight saving change cannot shorten one.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date start_date = formatter.parse(start);
            Date end_date   = formatter.parse(end);
            long distance = end_date.getTime() - start_date.getTime();
            // Integer division truncates toward zero, an end before start gives a negative count,
            // and a string that fails to parse leaves 0.
            days = distance / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return days ;
    }

    @SuppressLint("SimpleDateFormat")
    public static long secondsBetween(String startTimesec, String endTimesec, String today) {
        long seconds = 0;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // Mapping hour 00 to 24 lets the default lenient parser roll that time onto the
            // following day, so start 235900 and end 000100 give 120 seconds instead of -86280; a
            // parse failure leaves 0.
            Date start_date = formatter.parse(today + adjustHourPrefix(startTimesec, "00", "24"));
            Date end_date   = formatter.parse(today + adjustHourPrefix(endTimesec, "00", "24"));
            long distance = end_date.getTime() - start_date.getTime();
            seconds = distance / (1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return seconds ;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTime() {
        Date toDay = new Date();

        SimpleDateFormat fm = new SimpleDateFormat();
        fm.applyPattern("yyyyMMddHHmmss");

        fm.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String date = fm.format(toDay.getTime());
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate() {
        Date toDay = new Date();

        SimpleDateFormat fm = new SimpleDateFormat();
        fm.applyPattern("yyyyMMdd");

        fm.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String date = fm.format(toDay.getTime());
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        Date toDay = new Date();

        SimpleDateFormat fm = new SimpleDateFormat();
        fm.applyPattern("HHmmss");

        fm.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        String time = fm.format(toDay.getTime());
        time = adjustHourPrefix(time, "24", "00");

        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public static String nextDay(String today) {
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long currentRealTime = 0;
          /* 오늘 날짜를 받는다. */
        Date today_date = null;
        try {
            today_date = formatter.parse(today);

        } catch (ParseException e) {
            e.printStackTrace();
        }
          /* 하루를 1일 * 24시간 * 60분 * 60초* 1000 milliseconds 더해준다 */
        currentRealTime = today_date.getTime();
        // Adding exactly 24 hours always lands on the next calendar day because parsing and
        // formatting both use UTC, and the formatter carries over month and year ends.
        today_date = new Date(currentRealTime + (1000 * 60 * 60 * 24));
        return formatter.format(today_date);
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isAfter(String base, String target) throws Exception
    {
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        DateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");

        Date basedate = null ;
        Date targetDate = null ;

        try
        {
            basedate = formatter.parse(base) ;
            targetDate = formatter2.parse(target) ;
        }
        catch(Exception pe)
        {
            throw new Exception("error "+pe);
        }

        // Strictly after: equal dates give false. Both strings parse in the device default zone,
        // and a parse failure is rethrown as a plain Exception whose message includes the
        // original.
        if(targetDate.after(basedate)) {
            return true;
        } else {
            return false;
        }
    }

    // 방해금지 시간 확인
    public static boolean isInDoNotDisturbTime(Date doNotDisturbStartTime, Date doNotDisturbEndTime, Date currentTime) {
        boolean isInDoNotDisturbTime = false;
        DateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");

        // A window that ends earlier than it starts crosses midnight, so its end is moved to the
        // next day; this changes the caller's Date object.
        if(doNotDisturbEndTime.before(doNotDisturbStartTime)) {
            doNotDisturbEndTime.setDate(doNotDisturbEndTime.getDate() + 1);
        }

        if(currentTime.before(doNotDisturbStartTime)) {
            // Once the window spans two days, a current time before the start is taken to be on
            // the next day too. Example: window 22:00 to 07:00 and current 01:00 on the same day
            // become end 07:00 and current 01:00 on the next day, which lies inside the window.
            if(doNotDisturbEndTime.getDate() != doNotDisturbStartTime.getDate()) {
                currentTime.setDate(currentTime.getDate() + 1);
            }
        }

        // 시작 시간보다 이후
        if(currentTime.after(doNotDisturbStartTime)) {
            // 종료시간보다 이전
            if(currentTime.before(doNotDisturbEndTime)) {
                isInDoNotDisturbTime = true;
            }
        }

        ApmsLog.info("DoNotDisturbTime -> " + isInDoNotDisturbTime
                + " / " + sdf.format(doNotDisturbStartTime) + " ~ " + sdf.format(doNotDisturbEndTime)
                + " currentTime " + sdf.format(currentTime));

        return (isInDoNotDisturbTime);
    }
}
