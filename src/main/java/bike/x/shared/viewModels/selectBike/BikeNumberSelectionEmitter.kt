/*
 * Turns typed bike-number input into a stream of selection states, emitting a single Unknown for
 * incomplete input and otherwise following the view model's bike flow.
 */
package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

internal class BikeNumberSelectionEmitter(private val viewModel: SelectBikeViewModel) : suspend (FlowCollector<Any?>, String) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: String) {
        // Only a complete four-character bike number is looked up
        collector.emitAll(
            if (value.length != SelectBikeViewModel.MAX_DIGITS) {
                flowOf(SelectBikeViewModel.BikeSelectionState.Unknown)
            } else {
                // mapLatest cancels an unfinished conversion once a newer bike is emitted.
                viewModel.bike.mapLatest { it.bikeSelectionState() }
            }
        )
    }
}
