/*
 * Formats a millisecond duration as hours:minutes:seconds, prefixed with a day count once a full
 * day has passed; zero or negative input gives "0:00:00".
 */
package bike.x.shared.util

import bike.x.shared.models.TimeConstants

fun Long.asDuration() : String {
    return when {
        this <= 0 -> "0:00:00"
        else -> {
            val secondsInMinute = TimeConstants.MINUTE.seconds
            val secondsInHour = TimeConstants.HOUR.seconds
            val secondsInDays = TimeConstants.DAY.seconds
            // Integer division drops sub-second remainders; each later step peels off whole days,
            // hours, then minutes, so 90061 seconds yields 1 day, 1 hour, 1 minute, 1 second.
            var seconds = this / TimeConstants.SECOND.milliseconds
            val days = seconds / secondsInDays
            seconds -= days * secondsInDays
            val hours = seconds / secondsInHour
            seconds -= hours * secondsInHour
            val minutes = seconds / secondsInMinute
            seconds -= minutes * secondsInMinute

            var outputText = ""
            if (days > 0) {
                outputText += "${days}d "
            }
            outputText += "${hours}:${Formatters.leadingZero.format(minutes)}:${Formatters.leadingZero.format(seconds)}"
            outputText
        }
    }
}
