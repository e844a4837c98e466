package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The flow which transforms all the upcoming values from [source] by [JourneyContentViewModel.replaceDigitsWithZeros]
 * function of the [viewModel].
 */
internal class ZeroDigitsFlow(
    private val source: Flow<String>,
    private val viewModel: JourneyContentViewModel
) : Flow<String> {
    /**
     * Each collect builds a fresh wrapping collector and collects source again, so nothing is
     * cached between collections.
     */
    override suspend fun collect(collector: FlowCollector<String>) =
        source.collect(ZeroDigitsCollector(collector, viewModel))
}
