/*
 * Formats a duration in milliseconds as HH:mm:ss by treating it as a moment after the epoch.
 */
package selsano.view.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class TimeFormat {
    companion object {
        fun calculateTime(duration: Long): String {
            SimpleDateFormat("HH:mm:ss").apply {
                // UTC keeps the local offset out of the hours, and spans of a day or more wrap, so
                // 90000000 ms gives 01:00:00.
                timeZone = TimeZone.getTimeZone("UTC")
            }.run {
                return format(Date(duration))
            }
        }
    }
}
