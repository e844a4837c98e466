// Replacement for the Kaluga library (not served here): base.text DateFormatter, only the members this project calls.
package com.splendo.kaluga.base.text

import com.splendo.kaluga.base.utils.Date
import com.splendo.kaluga.base.utils.Locale
import java.text.DateFormat

enum class DateFormatStyle(internal val javaStyle: Int) {
    Short(DateFormat.SHORT),
    Medium(DateFormat.MEDIUM),
    Long(DateFormat.LONG),
    Full(DateFormat.FULL),
}

class DateFormatter private constructor(private val format: DateFormat) {

    fun format(date: Date): String = synchronized(format) { format.format(java.util.Date(date.millisecondSinceEpoch)) }

    companion object {
        fun dateFormat(style: DateFormatStyle = DateFormatStyle.Medium, locale: Locale = Locale.defaultLocale): DateFormatter =
            DateFormatter(DateFormat.getDateInstance(style.javaStyle, locale.locale))

        fun dateTimeFormat(style: DateFormatStyle = DateFormatStyle.Medium, locale: Locale = Locale.defaultLocale): DateFormatter =
            DateFormatter(DateFormat.getDateTimeInstance(style.javaStyle, style.javaStyle, locale.locale))
    }
}
