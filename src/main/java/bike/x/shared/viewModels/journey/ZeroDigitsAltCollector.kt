package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector which transforms all upcoming values by the [JourneyContentViewModel.replaceDigitsWithZeros] function
 * of the [viewModel] and sends them to the [collector].
 */
internal class ZeroDigitsAltCollector(
    private val collector: FlowCollector<String>,
    private val viewModel: JourneyContentViewModel
) : FlowCollector<String> {
    /**
     * Each value is converted, then emitted downstream in arrival order; emit suspends until
     * downstream finishes.
     */
    override suspend fun emit(value: String) =
        collector.emit(with(viewModel) { value.replaceDigitsWithZeros() })
}
