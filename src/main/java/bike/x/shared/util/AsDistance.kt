/*
 * Formats meters as text: zero or less gives "0m", 999 gives "999m", and 1500 gives 1.5 formatted
 * plus "km".
 */
package bike.x.shared.util

fun Int.asDistance(): String {
    return when {
        this <= 0 -> "0m"
        this >= 1000 -> {
            val km = this / 1000.0
            "${Formatters.distanceFormatter.format(km)}km"
        }
        else -> "${this}m"
    }
}
