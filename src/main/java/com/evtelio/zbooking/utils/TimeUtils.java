/*
 * Converts between date-time strings, epoch milliseconds and Date objects, and renders them in
 * fixed display patterns, mostly with the China locale. The parsing helpers (formatTimeStr,
 * formatTimeStr2, formatTimeStr3, formatTimeStrHMDHM) turn text into milliseconds, and several
 * formatting helpers call them before rendering the result. Every method builds a new
 * SimpleDateFormat per call, so no formatter state is shared between threads. Failures are
 * swallowed: parsers return 0 or null and formatters return an empty string, so callers cannot
 * tell a bad input from a real result of epoch zero.
 */
package com.evtelio.zbooking.utils;

import android.content.Context;

import com.evtelio.zbooking.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {
	
	/**
	 * Both ends go through formatTimeStr, so each string needs the full "yyyy-MM-d H:m:s" form; an
	 * unparsable end becomes 0 and prints as the local date of epoch millisecond zero rather than
	 * an empty string.
	 */
	public static String getCheckTimeInfo(final String sdate, final String edate){
		long startBegin = formatTimeStr(sdate);
		long startEnd = formatTimeStr(edate);
		return getTimeByFormatYMD(startBegin) + " 至 " + getTimeByFormatYMD(startEnd);
	}

    public static String getTimeStrByFormat(Context context, final Date date){
        String temp = "";
        String temp_format = null;
        try {
            // The pattern comes from a string resource, so the output shape depends on the app's
            // resources; a null context or missing resource throws inside the try and yields "".
            temp_format = context.getString(R.string.mm_dd);
            SimpleDateFormat format = new SimpleDateFormat(temp_format, Locale.CHINA);
            temp = format.format(date);
        } catch (Exception e) {
        }

        return temp;
    }

	public static long formatTimeStr(String date) {
		long ret = 0L;
		try {
			// Single pattern letters accept one or two digits, so "2020-03-05 09:08:07" and
			// "2020-3-5 9:8:7" both parse; no locale is given, so the default locale and time zone
			// apply.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d H:m:s");
			Date d = sdf.parse(date);
			ret = d.getTime();
		} catch (ParseException e) {
		}
		// 0 here means the parse failed, not that the input was the epoch.
		return ret;
	}
	
	public static long formatTimeStr2(String date) {
		long ret = 0L;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = sdf.parse(date);
			ret = d.getTime();
		} catch (ParseException e) {
		}
		return ret;
	}
	
	/**
	 * The pattern has no year, so SimpleDateFormat fills it from its 1970 default; "03-5" parses
	 * to 5 March 1970 in the default time zone.
	 */
	public static long formatTimeStr3(String date) {
		long ret = 0L;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-d");
			Date d = sdf.parse(date);
			ret = d.getTime();
		} catch (ParseException e) {
		}
		return ret;
	}

	/**
	 * 计算两个时间差，返回的是相差的天数
	 * @param time1
	 * @param time2
	 * @return  dayCount
	 */
	public static int daysBetween(Date time1, Date time2) {
		// Converting through a Calendar yields the same milliseconds as each Date, so this matches
		// subtracting getTime values directly.
		Calendar cal = Calendar.getInstance();
		cal.setTime(time1);
		long time1L = cal.getTimeInMillis();
		cal.setTime(time2);
		long time2L = cal.getTimeInMillis();
		// Integer division counts whole 24-hour spans and truncates toward zero: 36 hours gives 1,
		// minus 36 hours gives -1, and 23 hours gives 0 even across midnight.
		long between_days = (time2L - time1L) / (1000 * 3600 * 24);

		// Going through a String makes a result outside the int range throw NumberFormatException
		// instead of wrapping silently.
		return Integer.parseInt(String.valueOf(between_days));
	}
	
	public static int daysBetween(String date1, String date2) {
		int days = 0;
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			Calendar cal = Calendar.getInstance();
			cal.setTime(myFormatter.parse(date1));
			long time1 = cal.getTimeInMillis();
			// If either string fails to parse, the exception skips the subtraction and the method
			// returns 0, the same value as two equal dates.
			cal.setTime(myFormatter.parse(date2));
			long time2 = cal.getTimeInMillis();
			long between_days = (time2 - time1) / (1000 * 3600 * 24);

			days = Integer.parseInt(String.valueOf(between_days));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return days;
	}

	public static int daysBetween(long date1, long date2) {
		// Same truncating day count as the Date overload; the arguments are epoch milliseconds,
		// and a negative result means date2 is earlier.
		long between_days = (date2 - date1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days));
	}
	
	public static long formatTimeStrHMDHM(String date) {
		long ret = 0L;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d H:m");
			Date d = sdf.parse(date);
			ret = d.getTime();
		} catch (ParseException e) {
		}
		return ret;
	}

	/**
	 * Unlike the long-returning parsers, this returns null on a parse failure, so callers must
	 * null-check.
	 */
	public static Date formatTimeStrHMD(String date) {
		Date d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d");
			d = sdf.parse(date);
		} catch (ParseException e) {
		}
		return d;
	}	

	public static Date formatTimeStrMD(String date) {
		Date d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-d");
			d = sdf.parse(date);
		} catch (ParseException e) {
		}
		return d;
	}
	
	/** 判断是否是同一天 */
	public static boolean isSameDay(long dayOne, long dayTwo) {
		Calendar candar1 = Calendar.getInstance();
		Calendar candar2 = Calendar.getInstance();
		candar1.setTimeInMillis(dayOne);
		candar2.setTimeInMillis(dayTwo);
		// Year, month and day of month are compared in the default time zone, so two instants one
		// minute apart on either side of local midnight are different days.
		if (candar1.get(Calendar.YEAR) == candar2.get(Calendar.YEAR)
				&& candar1.get(Calendar.MONTH) == candar2.get(Calendar.MONTH)
				&& candar1.get(Calendar.DATE) == candar2.get(Calendar.DATE)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getDateStrByFormat(Context context, String str_time) {
		String temp = "";
		String temp_format = null;
		try {
			temp_format = "MM-dd";
			SimpleDateFormat format = new SimpleDateFormat(temp_format, Locale.CHINA);
			// The legacy Date(String) constructor parses here, not a SimpleDateFormat pattern;
			// text it rejects throws IllegalArgumentException, which is caught and gives "".
			temp = format.format(new Date(str_time));
		} catch (Exception e) {
		}

		return temp;
	}

	public static String getDateStrByFormat(long time) {
		String temp = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
			temp = format.format(new Date(time));
		} catch (Exception e) {
		}

		return temp;
	}

    public static String getDateStrByFormat(String time){
        String temp = "";
        try {
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
            // Reparses a "yyyy-MM-dd" string and keeps only month and day, e.g. "2020-03-05"
            // becomes "03-05".
            temp = format.format(format2.parse(time));
        } catch (Exception e) {
        }

        return temp;
    }

	public static String getDateByFormat(Context context, String data) {
        long timelong = formatTimeStr(data);
        String temp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
            temp = format.format(new Date(timelong));
        } catch (Exception e) {
        }

        return temp;
    }

	public static String getDateByFormat2(Context context, String data) {
        // The input must be "yyyy-MM-dd"; a failed parse gives 0, which is formatted as the local
        // month and day of the epoch rather than "".
        long timelong = formatTimeStr2(data);
        String temp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
            temp = format.format(new Date(timelong));
        } catch (Exception e) {
        }

        return temp;
    }

	public static String getDateByFormat3(Context context, String data) {
		long timelong = formatTimeStr3(data);
		String temp = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			temp = format.format(new Date(timelong));
		} catch (Exception e) {
		}

		return temp;
	}
	
	public static String getTimeStrByFormatMD(final String time) {
		Date temp_d = null;
		String temp = "";
		try {
			// The parser has no explicit locale; the output uses zero-padded month and day with
			// Chinese unit characters.
			temp_d = new SimpleDateFormat("yyyy-MM-d").parse(time);
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日",Locale.CHINA);
			temp = format.format(temp_d);
		} catch (ParseException e) {
		} catch (Exception ex) {
		}
		return temp;
	}

	public static String getDateByFormatMMDDHHMM(long data) {
		String temp = "";
		try {
			// Despite the name, this pattern renders year, month and day with Chinese unit
			// characters and no hours or minutes.
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
			temp = format.format(new Date(data));
		} catch (Exception e) {
		}
		return temp;
	}

	public static String getDateByFormatMMDDHHMM(Context context, String data) {
		long timelong = formatTimeStr(data);
		String temp = "";
		try {
			// The output has no year, and hours use the 24-hour HH field.
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH:mm", Locale.CHINA);
			temp = format.format(new Date(timelong));
		} catch (Exception e) {
		}

		return temp;
	}

	public static String getWeekStr(final Date temp_d) {
		String ret = "";
		try {
			// The full weekday pattern under the China locale gives the Chinese weekday name; a
			// null date throws inside the try and yields "".
			SimpleDateFormat wk_format = new SimpleDateFormat("EEEE", Locale.CHINA);
			ret = wk_format.format(temp_d);
		} catch (Exception e) {
		}
		return ret;
	}

	public static String getWeekStr(Context context , final Date temp_d) {
		String ret = "";
		try {
			SimpleDateFormat wk_format = new SimpleDateFormat("EEEE", Locale.CHINA);
			ret = wk_format.format(temp_d);
		} catch (Exception e) {
		}
		return ret;
	}

    public static String getCurrentAllTimeByFormat(Context context, long time){
        String temp = "";
        String temp_format = null;
        try {
            temp_format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(temp_format, Locale.CHINA);
            temp = format.format(new Date(time));
        } catch (Exception e) {
        }
        return temp;
    }

    public static String getTimeByFormatYMD(long time){
        String temp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            temp = format.format(new Date(time));
        } catch (Exception e) {
        }

        return temp;
    }

    public static String getTimeByFormat(long time, String strFormat){
        String temp = "";
        try {
            // The caller supplies the pattern; an invalid pattern throws IllegalArgumentException
            // in the constructor, which is caught and gives "".
            SimpleDateFormat format = new SimpleDateFormat(strFormat, Locale.CHINA);
            temp = format.format(new Date(time));
        } catch (Exception e) {
        }

        return temp;
    }

    public static String getTimeByFormatYMD(String time){
		String temp = "";
		try {
			SimpleDateFormat temp_format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// Parsing is lenient and then reformatted with the same pattern, so the output is
			// normalized: "2020-3-5" becomes "2020-03-05" and "2020-02-30" rolls over to
			// "2020-03-01".
			Date temp_date = temp_format.parse(time);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			temp = format.format(temp_date);
		} catch (Exception e) {
		}
		return temp;
	}
	
    public static String getTimeByFormatYMDHM(Context context, long time){
        String temp = "";
        String temp_format = null;
        try {
            temp_format = "yyyy-MM-dd HH:mm";
            SimpleDateFormat format = new SimpleDateFormat(temp_format, Locale.CHINA);
            temp = format.format(new Date(time));
        } catch (Exception e) {
        }

        return temp;
    }
	
	public static String getTimeByFormatYMD(final Date time){
		String temp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            temp = format.format(time);
        } catch (Exception e) {
        }
        return temp;
	}
	
	public static String getTimeByFormatMD(Context context, final Date time){
        String temp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
            temp = format.format(time);
        } catch (Exception e) {
        }
        return temp;
	}
    
	public static String getTimeByFormatMD(Context context, final long time){
		// Wraps the milliseconds in a Date and reuses the Date overload so both produce the same
		// "MM-dd" form.
		return getTimeByFormatMD(context, new Date(time));
	}
	
	public static String getTimeByFormatHHMM(Context context, final long time){
        String temp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            temp = format.format(new Date(time));
        } catch (Exception e) {
        }
        return temp;
	}
    
	public static String getCurrentTimeFormatYMDHMS(){
		String temp = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            temp = format.format(new Date());
        } catch (Exception e) {
        }
        return temp;
	}

	public static String  getAMorPM (){
		GregorianCalendar ca = new GregorianCalendar();
		// AM_PM is a static Calendar constant read through the instance; the value is 0 before
		// noon and 1 after, returned as "0" or "1".
		return  String.valueOf(ca.get(ca.AM_PM));
	}
	
	/**格式化返回时分秒*/
	public static final int[] getHoursMinsSeconds(long time){
		// Splits a duration in milliseconds rather than a clock time: 3,725,000 ms gives hours 1,
		// minutes 3725000/60000 = 62 minus 60 = 2, and seconds 3725 minus 120 minus 3600 = 5.
		int[] tt = new int[3];
		tt[0] = (int) (time / (1000L * 60L * 60L));
		tt[1] = (int) (time / (1000L * 60L) - tt[0] * 60);
		// Hours are not capped at 24, so a duration of more than a day reports hours of 24 or
		// more.
		tt[2] = (int) (time / 1000L - tt[1] * 60 - (tt[0] * 60 * 60));
		return tt;
	}
	/**格式化返回时分*/
	public static final int[] getHoursMins(long time){
		int[] tt = new int[2];
		// Seconds are dropped before the split: 3,725,000 ms gives l = 3725, hours 1 and minutes
		// 62 minus 60 = 2.
		long l = time / 1000L;
		tt[0] = (int) (l / 3600L);
		tt[1] = (int) (l / 60L - tt[0] * 60);
		return tt;
	}
}
