/*
 * Shared number patterns; DecimalFormat uses the default locale's symbols, so 1.5 can print as
 * 1,5.
 */
package bike.x.shared.util

import java.text.DecimalFormat
import java.text.NumberFormat

object Formatters {
    /**
     * At most one decimal, e.g. 1.5 for 1500 m shown in km.
     */
    val distanceFormatter: NumberFormat = DecimalFormat("0.#")
    /**
     * At least two digits, e.g. 5 gives "05".
     */
    val leadingZero: NumberFormat = DecimalFormat("00")
}
