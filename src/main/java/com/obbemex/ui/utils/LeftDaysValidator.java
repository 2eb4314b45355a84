package com.obbemex.ui.utils;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;

import java.util.Calendar;

/**
 * Days left of the trial, counted from today to the trial end date of the system row.
 */
public class LeftDaysValidator {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 0 on the last day, negative once the end date has passed. A missing or unreadable end date
	 * counts as expired.
	 */
	public static int trialVersionLeftDays() {
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		Calendar end = (sysObj == null) ? null : MyDateFormat.convertYYYYMMDDToCalendar(sysObj.getTrialEndDate());
		if (end == null)
			return -1;
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounded, so a daylight-saving hour does not shift the count.
		return (int) Math.round((end.getTimeInMillis() - today.getTimeInMillis()) / (double) DAY_MILLIS);
	}
}
