package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The flow which transforms all the upcoming values from [source] by [JourneyContentViewModel.replaceDigitsWithZeros]
 * function of the [viewModel].
 */
internal class ZeroDigitsAltFlow(
    private val source: Flow<String>,
    private val viewModel: JourneyContentViewModel
) : Flow<String> {
    /**
     * A new wrapper is created per collect call, and source is collected anew each time, uncached.
     */
    override suspend fun collect(collector: FlowCollector<String>) =
        source.collect(ZeroDigitsAltCollector(collector, viewModel))
}
