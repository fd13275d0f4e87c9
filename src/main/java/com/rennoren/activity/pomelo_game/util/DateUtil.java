/*
 * Formats millisecond timestamps and Dates into fixed date and time strings through shared
 * SimpleDateFormat instances that use the default time zone. It also parses strings into Dates,
 * adds days and converts to SQL types. setTime, which needs an instance, turns a last-active time
 * into a coarse activity label, measured against midnight UTC+8.
 */
package com.rennoren.activity.pomelo_game.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {


	public static final String DATETIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	// 线程不安全
	static final SimpleDateFormat SDF_YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static final SimpleDateFormat SDF_YMD = new SimpleDateFormat("yyyy-MM-dd");
	static final SimpleDateFormat SDF_MDHM = new SimpleDateFormat("MM月dd号 HH:mm");
	static final SimpleDateFormat SDF_HMS = new SimpleDateFormat("HH:mm:ss");
	static final SimpleDateFormat SDF_MS = new SimpleDateFormat("mm:ss");
	static final SimpleDateFormat SDF_Y = new SimpleDateFormat("yyyy");
	static final SimpleDateFormat SDF_HM = new SimpleDateFormat("HH:mm");
	static final SimpleDateFormat SDF_H = new SimpleDateFormat("HH");
	static final SimpleDateFormat SDF_YMDHM = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
	static final SimpleDateFormat	DATE_FORMAT_PATTERN = new SimpleDateFormat("yy-MM-dd");

	public static void main(String[] args) {
		String dataStr="2010-02-28";
		Date d = string2Date(dataStr);
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT_PATTERN);

		d=new Date();
		try {
			// "2010-02-28" has no time part, so parsing with the full pattern throws; d stays the
			// current date. For the same reason string2Date above returns null.
			d = sdf.parse(dataStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(getPlusedDate(d, 1));
	}


	public static String getYMDHMS() {
		Calendar cal = Calendar.getInstance();
		return SDF_YMDHMS.format(cal.getTime());
	}

	public static String getYMDHM(long dateStr){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_YMDHM.format(cal.getTime());
	}
	public static String get2YMD(long dateStr){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return DATE_FORMAT_PATTERN.format(cal.getTime());
	}

	public static String getYMD(long dateStr){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_YMD.format(cal.getTime());
	}
	public static String getH(long dateStr){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_H.format(cal.getTime());
	}
	/**
	 * 上午下午
	 */
	public static String getMM(long dateStr){


		// SDF_H yields "00" to "23"; for example "13" parses to 13, which is 12 or more, so it
		// returns 下午.
		int h= Integer.valueOf(getH(dateStr));


		if(h>=12){
			return "下午";
		}
		else{
			return "上午";
		}
	}

	public static String getHM(long dateStr){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_HM.format(cal.getTime());
	}
	/**
	 * A non-numeric string is only printed, and the calendar keeps the current time, so the
	 * current year is returned.
	 */
	public static String getY(String dateStr){
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(Long.valueOf(dateStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_Y.format(cal.getTime());
	}

	/**
	 * Returns null for empty input; a bad number falls back to the current time, as getY does.
	 */
	public static String getMDHM(String dateStr){
		if(StringUtil.isEmpty(dateStr)){
			return null;
		}
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(Long.valueOf(dateStr));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_MDHM.format(cal.getTime());
	}
	public static String getHMS(long dateStr){
		if(StringUtil.isEmpty(dateStr)){
			return null;
		}
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_HMS.format(cal.getTime());
	}
	public static String getMS(long dateStr){
		if(StringUtil.isEmpty(dateStr)){
			return null;
		}
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SDF_MS.format(cal.getTime());
	}


	/**
	 * 加n天的方法，n为0时按1天算
	 */
	public static Date getPlusedDate(Date date, int plusDayCount) {
		// Calendar is lenient, so the day rolls over: 2010-02-28 plus 1 gives 2010-03-01, and a
		// negative count goes back.
		if (date == null) {
			return null;
		}
		if (plusDayCount == 0) {
			plusDayCount = 1;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + plusDayCount);
		return cal.getTime();
	}

	/**
	 * date转sql.Timestamp
	 */
	public static Timestamp date2SqlTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	/**
	 * date转sql.Date
	 */
	public static java.sql.Date date2SqlDate(Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	// 今天零点(东八区)的时间戳
	private long getTodayZero() {
		Date date = new Date();
		// 86400000 ms is one day. Shifting by 8 hours and removing the remainder gives 00:00
		// UTC+8 of the current UTC+8 date.
		long day=86400000;
		// Example: at 18:00 UTC, (18h + 8h) % 24h is 2h, so it returns 16:00 UTC, which is 00:00
		// UTC+8.
		return date.getTime()-(date.getTime()+3600*8*1000)%day;

	}

	/**
	 * Picks the first window lotime falls in, counted back from today's UTC+8 midnight. For
	 * example, lotime two days before midnight passes the 3-day test and returns 1天前活跃. Times more
	 * than 2 seconds ahead of now also count as today.
	 */
	public String setTime(long lotime){

		long nowtime= System.currentTimeMillis();
		long day=86400000;

		if(lotime>2000+nowtime){
			return "今天活跃";
		}
		if(lotime>getTodayZero()){
			return "今天活跃";
		}
		else if(lotime+day*3>getTodayZero()){
			return "1天前活跃";
		}
		else if(lotime+day*7>getTodayZero()){
			return "3天前活跃";
		}
		else if(lotime+day*30>getTodayZero()){
			return "1周前活跃";
		}
		else if(lotime+day*30*6>getTodayZero()){
			return "1个月前活跃";
		}
		else {
			return "半年前活跃";
		}

	}

	public static Date string2Date(String dateString) {
		return string2Date(dateString, null);
	}
	public static Date string2Date(String dateString, String dateFormat) {
		if (StringUtil.isEmpty(dateString)) {
			return null;
		}
		// A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss"; a parse failure is printed
		// and null is returned.
		String dformat = StringUtil.isEmpty(dateFormat) ? DATETIME_FORMAT_PATTERN : dateFormat;
		SimpleDateFormat sdf = new SimpleDateFormat(dformat);
		Date date = null;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String date2String(Date date) {
		return date == null ? null : date2String(date, DATETIME_FORMAT_PATTERN);
	}
	public static String date2String(Date date, String dateFormat) {
		if (date == null) {
			return null;
		}
		String dformat = StringUtil.isEmpty(dateFormat) ? DATETIME_FORMAT_PATTERN : dateFormat;
		// A new formatter is built per call, unlike the shared static formatters above.
		SimpleDateFormat sdf = new SimpleDateFormat(dformat);
		return sdf.format(date);
	}
}
