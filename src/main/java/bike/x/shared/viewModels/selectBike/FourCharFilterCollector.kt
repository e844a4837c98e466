/*
 * Forwards a string downstream only when its length equals SelectBikeViewModel.MAX_DIGITS; shorter
 * or longer input is dropped silently.
 */
package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.FlowCollector

internal class FourCharFilterCollector(private val downstream: FlowCollector<String>): FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.length == SelectBikeViewModel.MAX_DIGITS) {
            downstream.emit(value)
        }
    }
}
