package app.emoticon;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats the date in a message.
 * 
 */
public class MessageTimeFormat {

	/**
	 * Formats a relative time from a timestamp.
	 * @param timestamp The timestamp to format.
	 * @param relativeTo The time to measure against.
	 * @param context The context to get settings (24 hours?).
	 * @return A formatted string.
	 */
	public static CharSequence formatRelative(long timestamp, long relativeTo, Context context) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(relativeTo);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(timestamp);

		// Check if within last 24 hours and it is the same day.
		boolean previous24Hours = Math.abs(relativeTo - timestamp) < 1000 * 60 * 60 * 24;
		// Only the day of the month is compared. Together with the 24-hour limit this means the
		// same calendar day: 23:00 and 01:00 the next morning are two hours apart but show a date.
		boolean sameDay = now.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH);

		if (previous24Hours && sameDay) {
			return formatTime(timestamp, context);
			
		} else {
			SimpleDateFormat format;

			// The year is shown only when it differs from the year of relativeTo.
			if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
				format = new SimpleDateFormat("MMM d");
			} else {
				format = new SimpleDateFormat("MMM d, yyyy");
			}
			
			return format.format(new Date(timestamp));
		}
	}

	/**
	 * Creates a time string from a timestamp, depending on the current locale
	 * (12 or 24 hours).
	 * @return A formatted string.
	 */
	public static CharSequence formatTime(long timestamp, Context context) {
		// Follows the device's 12- or 24-hour setting.
		return DateFormat.getTimeFormat(context).format(new Date(timestamp));
	}
}
