/*
 * Serializable fee schedule for one payment type: day, start and per-unit fees with their
 * intervals.
 */
package bike.x.shared.models.data

import kotlinx.serialization.Serializable

/**
 * Fees are Doubles and intervals Ints; resetDayFee is a flag whose use lies outside this class.
 */
@Serializable
data class PaymentData(
    val dayFee: Double,
    val payment: PaymentDataType,
    val resetDayFee: Boolean,
    val startFee: Double,
    val startInterval: Int,
    val unitFee: Double,
    val unitInterval: Int,
)
