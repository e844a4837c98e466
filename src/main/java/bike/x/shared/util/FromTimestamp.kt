/*
 * Converts Firebase Timestamps to Kaluga Dates and formats Dates with Kaluga's DateFormatter,
 * using the medium style by default.
 */
package bike.x.shared.util

import bike.x.shared.models.TimeConstants
import com.google.firebase.Timestamp
import com.splendo.kaluga.base.text.DateFormatStyle
import com.splendo.kaluga.base.text.DateFormatter
import com.splendo.kaluga.base.utils.Date

import kotlin.math.pow

fun Date.Companion.fromTimestamp(timestamp: Timestamp): Date {
    // Seconds and nanoseconds merge into one Double, which is then scaled to milliseconds and
    // truncated toward zero by toLong, dropping any fraction of a millisecond.
    val seconds = timestamp.seconds + timestamp.nanoseconds * 10.0.pow(-9)
    return Date.epoch((seconds * TimeConstants.SECOND.milliseconds).toLong())
}

val Timestamp.asDate: Date get() {
    return Date.fromTimestamp(this)
}

fun Timestamp.toDate(): Date {
    return this.asDate
}

fun Date.formatDateTime(style: DateFormatStyle = DateFormatStyle.Medium): String {
    return DateFormatter.dateTimeFormat(style).format(this)
}

fun Date.formatDate(style: DateFormatStyle = DateFormatStyle.Medium): String {
    return DateFormatter.dateFormat(style).format(this)
}
