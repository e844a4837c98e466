// Replacement for the Kaluga library (not served here): base.text NumberFormatter, only the members this project calls.
package com.splendo.kaluga.base.text

import com.splendo.kaluga.base.utils.Locale
import java.text.NumberFormat

sealed class NumberFormatStyle {
    /** A currency amount in [currencyCode] (ISO 4217), with at least [minIntegerDigits] integer digits. */
    data class Currency(val currencyCode: String, val minIntegerDigits: Int) : NumberFormatStyle()
}

class NumberFormatter(locale: Locale, style: NumberFormatStyle) {
    private val format: NumberFormat = when (style) {
        is NumberFormatStyle.Currency -> NumberFormat.getCurrencyInstance(locale.locale).apply {
            runCatching { java.util.Currency.getInstance(style.currencyCode) }.getOrNull()?.let {
                currency = it
                minimumFractionDigits = it.defaultFractionDigits.coerceAtLeast(0)
                maximumFractionDigits = it.defaultFractionDigits.coerceAtLeast(0)
            }
            minimumIntegerDigits = style.minIntegerDigits
        }
    }

    fun format(number: Number): String = synchronized(format) { format.format(number) }
}
