/*
 * Static helpers that turn times into text and check elapsed time. The relative-day methods and
 * isOutTime share one "yyyy-MM-dd HH:mm:ss" formatter, so the strings they produce can be parsed
 * back by isOutTime. The other formatters build a fresh pattern on each call.
 */
package com.evnodor.kaikeba.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTools {

    /**
     * Shared by getYesterday, getBeforeYesterday, getNowTime and the parse in isOutTime, so all of
     * them use the same text layout.
     */
    public static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String getYesterday() {
        Calendar calender = Calendar.getInstance();
        // Calendar.add moves the month and year as needed. For example, March 1 minus one day
        // gives the last day of February.
        calender.add(Calendar.DAY_OF_MONTH, -1);
        return format.format(calender.getTime());
    }

    public static String getBeforeYesterday() {
        Calendar calender = Calendar.getInstance();
        calender.add(Calendar.DAY_OF_MONTH, -2);
        return format.format(calender.getTime());
    }

    /**
     * 判断两个时间是否超时
     * @param lastTime 上次的时间 格式：yyyy-MM-dd HH:mm:ss
     * @param outT  超时时间 单位 分钟
     * @return  true 为超时
     */
    public static boolean isOutTime(String lastTime,int outT){
        try {
            long last = format.parse(lastTime).getTime();
            long now = (new Date().getTime());
            // The limit is converted from minutes to milliseconds. For example, outT = 5 gives
            // 300000 ms. If lastTime cannot be parsed, the method falls through and returns false.
            if(now-last > outT*60*1000){
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getNowTime() {
        return format.format(new Date());
    }

    public static String format3(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date d = new Date(date);
        return sdf.format(d);
    }

    public static String formattype(long date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date d = new Date(date);
        return sdf.format(d);
    }

    public static String format4(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date d = new Date(date);
        return sdf.format(d);
    }


    public static String format6() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date();
        return sdf.format(d);
    }


}
