package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest

internal class AvailableSubscriptionEmitter(private val viewModel: SelectBikeViewModel) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        // Value must be an Available state. Null configurations are skipped; each other maps to a
        // calculator for the bike's type, or null.
        collector.emitAll(
            viewModel.subscriptionsService.subscriptionForParkingSpot(
                viewModel.parkingSpotId,
                (value as SelectBikeViewModel.BikeSelectionState.Available).bike.type
            ).transformLatest { emitAll(it?.paymentConfiguration ?: flowOf(null)) }
                .transformLatest { it?.let { emit(it) } }
                .mapLatest(BikeSelectionPaymentCalculator(value))
        )
    }
}
