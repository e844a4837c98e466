package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector which transforms all upcoming values by the [JourneyContentViewModel.replaceDigitsWithZeros] function
 * of the [viewModel] and sends them to the [collector].
 */
internal class ZeroDigitsCollector(
    private val collector: FlowCollector<String>,
    private val viewModel: JourneyContentViewModel
) : FlowCollector<String> {
    /**
     * Converts and forwards each value in order, suspending until the downstream collector has
     * handled it.
     */
    override suspend fun emit(value: String) =
        collector.emit(with(viewModel) { value.replaceDigitsWithZeros() })
}
