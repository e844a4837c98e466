/*
 * Pins the output of the app's two price calculators built from PaymentData.
 * ReservationPaymentCalculator gives six display texts for select bike, and
 * JourneyPaymentCalculator gives the fee for a ride duration in milliseconds. data() fixes default
 * fees, so each case sets only the intervals, in seconds, and the flags it needs. The expected
 * values are worked out by hand in the comments next to the assertions.
 */
package bike.x.selectbike

import bike.x.AppTest
import bike.x.shared.models.data.PaymentData
import bike.x.shared.models.data.PaymentDataType
import bike.x.shared.viewModels.payment.JourneyPaymentCalculator
import bike.x.shared.viewModels.payment.ReservationPaymentCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The prices select bike shows before a ride and the fee a ride costs. */
class PaymentCalculatorsTest : AppTest() {
    /**
     * Arguments are passed in PaymentData's constructor order: day fee, payment type, reset flag,
     * start fee, start interval, unit fee, unit interval.
     */
    private fun data(startInterval: Int, unitInterval: Int, startFee: Double = 1.0, unitFee: Double = 0.5, dayFee: Double = 10.0,
                     resetDayFee: Boolean = false, payment: PaymentDataType = PaymentDataType.DIRECT) =
        PaymentData(dayFee, payment, resetDayFee, startFee, startInterval, unitFee, unitInterval)

    /**
     * Builds the calculator with EUR and returns its texts in a fixed order, so a single list
     * comparison covers all six.
     */
    private fun texts(data: PaymentData) = ReservationPaymentCalculator(data, "EUR").run {
        listOf(startText, startPriceText, intervalText, intervalPriceText, dayText, dayPriceText)
    }

    @Test
    fun selectBikePriceTextsNameWholeHoursAsHoursAndTheRestAsMinutes() {
        // 90 min start, then 0.25 a minute: the day fee is reached after 90 + 12 minutes.
        assertEquals(listOf("First 90 minutes", "€1.00", "per minute", "€0.25", "Day rate after 102 minutes", "€4.00"),
            texts(data(5400, 60, unitFee = 0.25, dayFee = 4.0)))
        // 2 h start, then 1.00 a half day: two half days to the 3.00 day fee.
        assertEquals(listOf("First 2 hours", "€1.00", "per half day", "€1.00", "Day rate after 24 hours", "€3.00"),
            texts(data(7200, 43200, unitFee = 1.0, dayFee = 3.0)))
        // The constructor must throw for a 1800 s start followed by a 900 s unit.
        assertThrows(Exception::class.java) { ReservationPaymentCalculator(data(1800, 900), "EUR") }
    }

    @Test
    fun aRideCostsTheStartFeeThenEachStartedUnitUpToTheDayFee() {
        val calculator = JourneyPaymentCalculator(data(1800, 3600), "EUR")
        val minute = 60_000L
        // Start is 1.00 for 30 min, then 0.50 per started hour. So 31 min costs 1.50, 90 min still
        // 1.50, 91 min 2.00, and 30 h is capped at the 10.00 day fee.
        assertEquals(listOf(1.0, 1.0, 1.5, 1.5, 2.0, 10.0),
            listOf(10, 30, 31, 90, 91, 30 * 60).map { calculator.priceForInterval(it * minute) })
        // The text form uses the euro sign and two decimals.
        assertEquals("€1.50", calculator.priceForIntervalText(31 * minute))
    }

    @Test
    fun withResetDayFeeEachFullDayCostsTheDayFeeAndWithoutPaymentARideIsFree() {
        val hour = 3_600_000L
        // 30 h: one day fee, then 6 h counted anew (1.00 + 6 started hours after the first half hour).
        assertEquals(14.0, JourneyPaymentCalculator(data(1800, 3600, resetDayFee = true), "EUR").priceForInterval(30 * hour), 0.0)
        // With payment type NONE, even a 30 h ride costs 0.
        assertEquals(0.0, JourneyPaymentCalculator(data(1800, 3600, payment = PaymentDataType.NONE), "EUR").priceForInterval(30 * hour), 0.0)
    }
}
