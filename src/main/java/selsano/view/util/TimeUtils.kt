/*
 * Holds helpers for the weekday index, second counts as HH:mm:ss text, and UTC timestamp parsing
 * in two ISO-style patterns.
 */
package selsano.view.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /**
     * Calendar numbers Sunday 1 through Saturday 7, so this maps Monday to 0 and Sunday to 6.
     */
    fun getCurrentDayIndex(): Int = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).run {
        if (this == 1) 6
        else this - 2 //zero based
    }

    fun formatDuration(durationSeconds : Long) : String {
        // For 3725 seconds this yields 5 seconds, 2 minutes and 1 hour, giving 01:02:05; hours
        // never wrap, so 90000 gives 25:00:00.
        var seconds = durationSeconds % 60
        var minutes = (durationSeconds / 60) % 60
        var hours = (durationSeconds / 60) / 60

        var formattedHours = String.format("%02d", hours)
        var formattedMinutes = String.format("%02d", minutes)
        var formattedSeconds = String.format("%02d", seconds)

        return "$formattedHours:$formattedMinutes:$formattedSeconds"
    }

    fun formatDuration(duration: Int) = formatDuration(duration.toLong())

    fun createDefaultDate(dateText: String?): Date? {
        return dateText?.let {
            // The Z is matched as literal text and read as UTC. A null input returns null, and a
            // mismatched string makes parse throw ParseException.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateText)
        }
    }

    /**
     * Works like createDefaultDate, except that the text must carry a dot and milliseconds before
     * the Z.
     */
    fun createNewsDetailDate(dateText: String?): Date? {
        return dateText?.let {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateText)
        }
    }
}
