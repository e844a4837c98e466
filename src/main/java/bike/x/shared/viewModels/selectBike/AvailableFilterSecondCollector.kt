/*
 * Passes on only Available bike selection states to the wrapped collector, silently dropping every
 * other value, including null.
 */
package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.FlowCollector

internal class AvailableFilterSecondCollector(private val downstream: FlowCollector<Any?>): FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is SelectBikeViewModel.BikeSelectionState.Available) {
            downstream.emit(value)
        }
    }
}
