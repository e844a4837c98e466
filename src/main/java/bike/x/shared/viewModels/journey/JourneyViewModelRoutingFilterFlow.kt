/*
 * Collecting it collects the wrapped flow through JourneyViewModelRoutingFilter, so only Journey
 * routing states reach the collector.
 */
package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

open internal class JourneyViewModelRoutingFilterFlow(private val flow: Flow<Any>) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        flow.collect(JourneyViewModelRoutingFilter(collector))
    }
}
