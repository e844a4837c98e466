/*
 * Builds a reservation payment calculator for an Available state's bike type from each payment
 * configuration.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.viewModels.payment.ReservationPaymentCalculator

internal class BikeSelectionPaymentCalculator(private val state: SelectBikeViewModel.BikeSelectionState.Available) : suspend (PaymentConfiguration?) -> ReservationPaymentCalculator? {
    override suspend fun invoke(configuration: PaymentConfiguration?): ReservationPaymentCalculator? {
        // A null configuration, or one without an entry for this bike type, yields null.
        if (configuration == null) return null
        return configuration.get(state.bike.type)?.let { ReservationPaymentCalculator(it, configuration.currency) }
    }

}
