// Replacement for the Kaluga library (not served here): base.text DateFormatter, only the members this project calls.
package com.splendo.kaluga.base.text

import com.splendo.kaluga.base.utils.Date
import java.text.DateFormat

enum class DateFormatStyle(internal val javaStyle: Int) {
    Medium(DateFormat.MEDIUM),
}

/** Formats dates in the default locale with java.text.DateFormat. */
class DateFormatter private constructor(private val format: DateFormat) {

    fun format(date: Date): String = synchronized(format) { format.format(java.util.Date(date.millisecondSinceEpoch)) }

    companion object {
        fun dateFormat(style: DateFormatStyle): DateFormatter =
            DateFormatter(DateFormat.getDateInstance(style.javaStyle, java.util.Locale.getDefault()))

        fun dateTimeFormat(style: DateFormatStyle): DateFormatter =
            DateFormatter(DateFormat.getDateTimeInstance(style.javaStyle, style.javaStyle, java.util.Locale.getDefault()))
    }
}
