/*
 * Formats the current moment as UTC text.
 */
package com.telbeza.skillshub.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * The current time in UTC, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getUTCdatetime() {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// ASCII digits, and HH gives 24-hour time, so 3 pm shows as 15.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
