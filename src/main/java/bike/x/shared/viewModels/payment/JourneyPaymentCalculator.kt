/*
 * Prices a journey from its duration using the tariff in PaymentData, and formats the result with
 * the formatter inherited from BasePaymentCalculator.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.TimeConstants.DAY
import bike.x.shared.models.TimeConstants.SECOND
import bike.x.shared.models.data.PaymentData
import bike.x.shared.models.data.PaymentDataType
import kotlin.math.ceil
import kotlin.math.min

class JourneyPaymentCalculator(
    paymentData: PaymentData,
    currency: String
) : BasePaymentCalculator(paymentData, currency) {

    /**
     * Price of a journey of this many milliseconds: the start fee covers the start interval, each
     * started unit interval after it adds the unit fee, and a day never costs more than the day fee.
     * When resetDayFee is set every full day costs the day fee and the fees count again from the
     * start; otherwise the day fee caps the whole journey. No payment means no price.
     */
    fun priceForInterval(duration: Long): Double {
        if (paymentData.payment == PaymentDataType.NONE) return 0.0
        val seconds = duration / SECOND.milliseconds
        // Example with resetDayFee set, dayFee 10, startFee 1, unitFee 0.5, startInterval 1800 s
        // and unitInterval 900 s: 90000 s gives 1 day and 3600 s of rest.
        val days = if (paymentData.resetDayFee) seconds / DAY.seconds else 0L
        val rest = seconds - days * DAY.seconds
        // Continuing: (3600 - 1800) / 900 gives 2 units; 3700 s of rest would give 2.11, rounded
        // up to 3.
        val units = ceil((rest - paymentData.startInterval).coerceAtLeast(0L).toDouble() / paymentData.unitInterval)
        // Continuing: 1 * 10 + min(10, 1 + 2 * 0.5) = 12.0; without resetDayFee, the same journey
        // is capped at 10.0.
        return days * paymentData.dayFee + min(paymentData.dayFee, paymentData.startFee + units * paymentData.unitFee)
    }

    fun priceForIntervalText(duration: Long): String = formatter.format(priceForInterval(duration))
}
