/*
 * Wraps a collector and forwards only values that are
 * JourneyRoutingNavigator.RoutingState.Journey; every other value is dropped silently.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.navigation.JourneyRoutingNavigator
import kotlinx.coroutines.flow.FlowCollector

open internal class JourneyViewModelRoutingFilter(private val collector: FlowCollector<Any>) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        if (value is JourneyRoutingNavigator.RoutingState.Journey) {
            collector.emit(value)
        }
    }
}
