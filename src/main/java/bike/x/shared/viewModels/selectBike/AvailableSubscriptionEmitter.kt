/*
 * Turns an Available bike state into a stream of payment calculators for the view model's parking
 * spot and that bike's type, cancelling older work whenever newer values arrive.
 */
package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest

internal class AvailableSubscriptionEmitter(private val viewModel: SelectBikeViewModel) : suspend (FlowCollector<Any?>, SelectBikeViewModel.BikeSelectionState.Available) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: SelectBikeViewModel.BikeSelectionState.Available) {
        // A missing subscription becomes a null configuration, which the second step drops, so
        // nothing is emitted for it.
        collector.emitAll(
            viewModel.subscriptionsService.subscriptionForParkingSpot(
                viewModel.parkingSpotId,
                value.bike.type
            ).transformLatest { emitAll(it?.paymentConfiguration ?: flowOf(null)) }
                .transformLatest { it?.let { emit(it) } }
                .mapLatest(BikeSelectionPaymentCalculator(value))
        )
    }
}
