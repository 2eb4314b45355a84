package com.obbemex.ui.utils;

import java.util.Calendar;

/**
 * Tells whether an expiry date falls within the reminder look-ahead, which, as in
 * ExpiryDateReminder, is a number of milliseconds ("0" means reminders are off).
 */
public class ColorExpiryDateValidator {

	/**
	 * @param yyyyMMdd expiry date
	 */
	public static boolean isColorExpiryDate(String yyyyMMdd, String lookAhead) {
		Calendar cal = MyDateFormat.convertYYYYMMDDToCalendar(yyyyMMdd);
		return cal != null && isWithin(cal.getTimeInMillis(), lookAhead);
	}

	/**
	 * @param MMyyyy credit card expiry; the card is taken to expire on the first day of that
	 *            month, as ExpiryDateReminder does
	 */
	public static boolean isColorCardExpiryDate(String MMyyyy, String lookAhead) {
		if (MMyyyy == null || !MMyyyy.matches("\\d{6}"))
			return false;
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(MMyyyy.substring(2, 6)), Integer.parseInt(MMyyyy.substring(0, 2)) - 1, 1, 0, 0, 0);
		return isWithin(cal.getTimeInMillis(), lookAhead);
	}

	private static boolean isWithin(long expiryTime, String lookAhead) {
		long ahead;
		try {
			ahead = Long.parseLong(lookAhead);
		} catch (NumberFormatException e) {
			return false;
		}
		return ahead != 0 && System.currentTimeMillis() >= expiryTime - ahead;
	}
}
