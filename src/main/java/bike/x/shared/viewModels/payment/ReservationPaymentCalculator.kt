/*
 * Turns a PaymentData fee schedule into display texts for the start period, the unit interval and
 * the point where charges reach the day fee, each with its formatted price. Every value is
 * computed once, at construction: private fields derive whole minutes and hours, and the public
 * texts read them. A unit interval other than minute, hour, half day or day throws while the
 * object is being built. Prices go through the formatter inherited from BasePaymentCalculator.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.Plurals
import bike.x.shared.models.Strings
import bike.x.shared.models.TimeConstants.DAY
import bike.x.shared.models.TimeConstants.HALF_DAY
import bike.x.shared.models.TimeConstants.HOUR
import bike.x.shared.models.TimeConstants.MINUTE
import bike.x.shared.models.data.PaymentData
import kotlin.math.floor

class ReservationPaymentCalculator(
    paymentData: PaymentData,
    currency: String
) : BasePaymentCalculator(paymentData, currency) {

    /**
     * Floors startInterval, given in seconds, to whole minutes, so any leftover seconds are
     * dropped.
     */
    private val startMinutes: Int =
        floor(paymentData.startInterval.toDouble() / MINUTE.seconds).toInt()
    /**
     * Whole hours from startMinutes; 90 minutes gives 1.
     */
    private val startHours: Int =
        floor(startMinutes.toDouble() / HOUR.minutes).toInt()
    // Number of unit intervals until the accumulated fees reach the day fee
    private val units: Int =
        floor((paymentData.dayFee - paymentData.startFee) / paymentData.unitFee + (paymentData.startInterval / paymentData.unitInterval)).toInt()
    /**
     * Converts the unit count into minutes; for minute units the count already is minutes.
     * Example: dayFee 10, startFee 2, unitFee 1, startInterval and unitInterval both one hour
     * gives units 8 + 1 = 9, so minutes is 9 * HOUR.minutes and hours is 9.
     */
    private val minutes: Int =
        if (paymentData.unitInterval == MINUTE.seconds) {
            units
        } else {
            val unitMinutes: Int = when (paymentData.unitInterval) {
                HOUR.seconds -> HOUR.minutes
                HALF_DAY.seconds -> HALF_DAY.minutes
                DAY.seconds -> DAY.minutes
                else -> throw Exception("Unsupported unit interval ${paymentData.unitInterval}")
            }
            units * unitMinutes
        }
    private val hours: Int =
        floor(minutes.toDouble() / HOUR.minutes).toInt()

    val startText: String = when {
        // Hour wording is used only for a whole, non-zero number of hours; 90 start minutes
        // therefore stay in minute wording.
        startHours >= 1 && startMinutes.rem(HOUR.minutes) == 0 -> Plurals.paymentSetupStartHoursText(startHours)
        else -> Plurals.paymentSetupStartMinutesText(startMinutes)
    }
    val startPriceText: String = formatter.format(paymentData.startFee)
    /**
     * Unlike the minutes field, this accepts minute units directly, but any other interval throws
     * just the same.
     */
    val intervalText: String = when (paymentData.unitInterval) {
        MINUTE.seconds -> Strings.paymentSetupMinuteText
        HOUR.seconds -> Strings.paymentSetupHourText
        HALF_DAY.seconds -> Strings.paymentSetupHalfDayText
        DAY.seconds -> Strings.paymentSetupDayText
        else -> throw Exception("Unsupported unit interval ${paymentData.unitInterval}")
    }
    val intervalPriceText: String = formatter.format(paymentData.unitFee)
    val dayText: String = when {
        // Same rule as startText, applied to the time at which the day fee is reached.
        hours >= 1 && minutes.rem(HOUR.minutes) == 0 -> Plurals.paymentSetupDayHoursText(hours)
        else -> Plurals.paymentSetupDayMinutesText(minutes)
    }
    val dayPriceText: String = formatter.format(paymentData.dayFee)
}
