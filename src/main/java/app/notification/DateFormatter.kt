/*
 * Converts dates to and from text with milliseconds and a numeric offset, using one UTC
 * SimpleDateFormat shared by every instance through the companion object.
 */
package app.notification

import android.annotation.SuppressLint

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DateFormatter {
	companion object {
		@SuppressLint("SimpleDateFormat")
		private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply {
			timeZone = TimeZone.getTimeZone("UTC")
		}
	}

	fun parse(stringDate: String): Date? {
		if (stringDate.isBlank()) return null

		// Drop the colon of a timezone offset such as +01:00
		val cleanDate = stringDate.takeIf { it[it.length - 3] == ':' }
			?.let { StringBuilder(it).deleteCharAt(it.length - 3).toString() }

		// An offset given as +01:00 loses its colon to become +0100, the form the Z pattern
		// parses; offsets without a colon pass through unchanged.
		return dateFormat.parse(cleanDate ?: stringDate)
	}

	fun format(date: Date): String {
		return dateFormat.format(date)
	}
}
