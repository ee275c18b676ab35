/*
 * Formats Unix timestamps given in seconds as display strings relative to now, doing all calendar
 * math in the device's default time zone. The create methods test the time with isSameDay,
 * isYesterDay and isSameWeek. They then join parts from the getters: a localized period of day
 * from segmentOneDay, HH:mm, a weekday name or a date. Each helper multiplies its argument by 1000
 * for Calendar, so callers must pass seconds.
 */
package com.lanmebex.android.utils;

import android.content.Context;

import com.lanmebex.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil implements Consts.UtilsConst {

    /**
     * Buckets the age in seconds: under 60 gives the now string, under an hour whole minutes,
     * under a day whole hours, else whole days. For example, 3599 gives 59 minutes and 7200 gives
     * 2 hours. A future sentTime gives a negative delta and so the now string.
     */
    public static String createTimestamp(Context mContext, long sentTime) {//发布时间
        S s = S.get(mContext);
        long nowTime = System.currentTimeMillis() / 1000l;//unix秒数
        long delta = nowTime - sentTime;
        String id;
        if (delta < 60) {
            id = s.getString(R.string.comment_now);
        } else if (delta < 60 * 60) {
            id = s.getString(R.string.comment_minutes_ago, String.valueOf((int) delta / 60));
        } else if (delta < 60 * 60 * 24) {
            id = s.getString(R.string.comment_hours_ago, String.valueOf((int) delta / 3600));
        } else {
            id = s.getString(R.string.comment_days_ago, String.valueOf((int) delta / 86400));
        }
        return id;
    }

    /**
     * The first match wins, so a time from yesterday shows the yesterday label even inside the
     * current week. Today shows the period word plus HH:mm, and anything before this week shows
     * yyyy-MM-dd.
     */
    public static String createSimpleTimestamp(Context context, long sendTime) {
        long currentTimeStamp = System.currentTimeMillis() / 1000l;//unix秒数
        StringBuilder timeString = new StringBuilder();

        if (isSameDay(sendTime, currentTimeStamp)) { // update at today
            timeString.append(segmentOneDay(context, sendTime)).append(getTimeWithoutSec(sendTime));
        } else if (isYesterDay(sendTime, currentTimeStamp)) { // update at yesterday
            timeString.append(context.getString(R.string.time_util_yesterday)).append(" ");
        } else if (isSameWeek(sendTime, currentTimeStamp)) { // update at current week, show day of week
            timeString.append(getDayInWeek(context, sendTime));
        } else {
            timeString.append(getDate(sendTime));
        }
        return timeString.toString();
    }

    /**
     * Unlike createSimpleTimestamp, the period word and HH:mm are always appended. Only times not
     * from today get a yesterday, weekday or month-day prefix, each followed by a space.
     */
    public static String createDetailTimestamp(Context context, long sendTime) {
        long currentTimeStamp = System.currentTimeMillis() / 1000l;//unix秒数
        StringBuilder timeString = new StringBuilder();

        if (!isSameDay(sendTime, currentTimeStamp)) {
            if (isYesterDay(sendTime, currentTimeStamp)) { // update at yesterday
                timeString.append(context.getString(R.string.time_util_yesterday)).append(" ");
            } else if (isSameWeek(sendTime, currentTimeStamp)) { // update at current week, show day of week
                timeString.append(getDayInWeek(context, sendTime) + " ");
            } else {
                timeString.append(getDateDetail(sendTime) + " ");

            }
        }
        timeString.append(segmentOneDay(context, sendTime)).append(getTimeWithoutSec(sendTime));
        return timeString.toString();
    }


    /**
     * Takes a duration in seconds. Up to one day it writes hours, minutes and seconds without zero
     * padding: 3725 gives 1:2:5 and exactly 86400 gives 24:0:0. Beyond a day it writes only the
     * whole day count and a suffix, so 90000 gives 1 plus the suffix.
     */
    public static String convertToCountdownTime(long time) {
        StringBuilder timeString = new StringBuilder();

        if (time > 3600 * 24) {//大于一天了
            timeString.append(time / (3600 * 24)).append("天+");
            long leftTime = (time % (3600 * 24));
        } else {
            timeString.append(time / 3600).append(":");
            long leftTime = (time % 3600);
            timeString.append(leftTime / 60).append(":");
            timeString.append(leftTime % 60);
        }

        return timeString.toString();
    }

    /**
     * Always writes month-day, weekday and HH:mm, whatever the current time is.
     */
    public static String createLunjianTimestamp(Context context, long sendTime) {
        StringBuilder timeString = new StringBuilder();
        timeString.append(getDateDetail(sendTime) + " ");
        timeString.append(getDayInWeek(context, sendTime) + " ");
        timeString.append(getTimeWithoutSec(sendTime));
        return timeString.toString();
    }

    public static String getDateDetail(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000l);
        return format.format(cal.getTime());
    }

    public static String getDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000l);
        return format.format(cal.getTime());
    }

    public static String getTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000l);
        return format.format(cal.getTime());
    }

    public static String getTimeWithoutSec(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000l);
        return format.format(cal.getTime());
    }

    /**
     * Calendar numbers Sunday as 1, so days are remapped to Monday 1 through Sunday 7. Calendar's
     * 2 (Monday) becomes 1, and its 1 (Sunday) becomes 7.
     */
    public static String getDayInWeek(Context context, long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000l);
        int mondayPlus = cal.get(Calendar.DAY_OF_WEEK);
        if (mondayPlus == 1) {
            mondayPlus = 7;
        } else {
            mondayPlus -= 1;
        }
        switch (mondayPlus) {
            case 1:
                return context.getString(R.string.time_util_mon);
            case 2:
                return context.getString(R.string.time_util_tue);
            case 3:
                return context.getString(R.string.time_util_wed);
            case 4:
                return context.getString(R.string.time_util_thu);
            case 5:
                return context.getString(R.string.time_util_fri);
            case 6:
                return context.getString(R.string.time_util_sat);
            case 7:
                return context.getString(R.string.time_util_sun);
        }
        return null;
    }

    /**
     * get current seconds
     */
    public static long getCurrentSeconds() {
        // Multiplying by 1.0 divides as a double, and the cast truncates to whole seconds.
        return (long) (System.currentTimeMillis() * 1.0 / 1000);
    }

    public static long getTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Reads the hour from the first two characters of HH:mm:ss. Hours 0-5 map to before dawn, 6-11
     * to forenoon, only 12 to noon, 13-19 to afternoon and 20-23 to night. For example, 12:45 is
     * noon and 19:59 is afternoon.
     */
    public static String segmentOneDay(Context context, long currentTime) {
        int time = Integer.parseInt(getTime(currentTime).substring(0, 2));
        if (0 <= time && time < 6) {
            return context.getString(R.string.time_util_before_dawn);
        } else if (6 <= time && time < 12) {
            return context.getString(R.string.time_util_forenoon);
        } else if (12 <= time && time < 13) {
            return context.getString(R.string.time_util_noon);
        } else if (13 <= time && time < 20) {
            return context.getString(R.string.time_util_afternoon);
        } else {
            return context.getString(R.string.time_util_night);
        }
    }

    /**
     * Both times are formatted as yyyy-MM-dd, so any two times on the same calendar date match.
     */
    public static boolean isSameDay(long firstTime, long secondTime) {
        return (getDate(firstTime).endsWith(getDate(secondTime)));
    }

    /**
     * Tests firstTime against an inclusive window from 00:00:00 to 23:59:59 on the day before
     * secondTime. Calendar.add crosses month and year ends, so for 1 January the window is 31
     * December.
     */
    public static boolean isYesterDay(long firstTime, long secondTime) {
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTimeInMillis(secondTime * 1000l);
        beginTime.add(Calendar.DATE, -1);
        beginTime.set(Calendar.HOUR_OF_DAY, 0);
        beginTime.set(Calendar.MINUTE, 0);
        beginTime.set(Calendar.SECOND, 0);
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(secondTime * 1000l);
        endTime.add(Calendar.DATE, -1);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        if (firstTime * 1000l >= beginTime.getTimeInMillis() && firstTime * 1000l <= endTime.getTimeInMillis()) {
            return true;
        }
        return false;
    }

    /**
     * The week is anchored on firstTime and secondTime is tested against it. Monday 00:00:00 is
     * found by stepping back dayOfWeek - 1 days, so a Wednesday (3 after remapping) steps back 2;
     * the window ends six days later at 23:59:59.
     */
    public static boolean isSameWeek(long firstTime, long secondTime) {
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTimeInMillis(firstTime * 1000l);
        int dayOfWeek = beginTime.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {
            dayOfWeek = 7;
        } else {
            dayOfWeek -= 1;
        }
        beginTime.add(Calendar.DATE, -dayOfWeek + 1);
        beginTime.set(Calendar.HOUR_OF_DAY, 0);
        beginTime.set(Calendar.MINUTE, 0);
        beginTime.set(Calendar.SECOND, 0);
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(beginTime.getTime());
        endTime.add(Calendar.DATE, 6);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        if (secondTime * 1000l >= beginTime.getTimeInMillis() && secondTime * 1000l <= endTime.getTimeInMillis()) {
            return true;
        }
        return false;
    }
}
