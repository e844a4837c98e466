/*
 * Reads the interval price text directly from the payment calculator.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.viewModels.payment.ReservationPaymentCalculator

private fun intervalPriceText(calculator: ReservationPaymentCalculator) = calculator.intervalPriceText
