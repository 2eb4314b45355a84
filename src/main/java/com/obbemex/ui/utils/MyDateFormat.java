package com.obbemex.ui.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are stored as yyyyMMdd text; this turns them into calendars and display text.
 */
public class MyDateFormat {

	/**
	 * The date at local midnight, or null for a null, blank or unreadable value.
	 */
	public static Calendar convertYYYYMMDDToCalendar(String yyyyMMdd) {
		if (yyyyMMdd == null || yyyyMMdd.trim().length() == 0)
			return null;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd.trim());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return cal;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Display text in the user's medium date style; "" for null.
	 */
	public static String calendarToStringFormater(Calendar cal) {
		if (cal == null)
			return "";
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(cal.getTime());
	}
}
