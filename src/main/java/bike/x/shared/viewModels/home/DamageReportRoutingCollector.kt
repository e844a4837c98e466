/*
 * Forwards only DamageReport routing states to the downstream collector and drops every other
 * state, so downstream sees the narrower type.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

import kotlinx.coroutines.flow.FlowCollector

class DamageReportRoutingCollector(private val downstream: FlowCollector<HomeRoutingNavigator.RoutingState.DamageReport>) : FlowCollector<HomeRoutingNavigator.RoutingState> {
    override suspend fun emit(value: HomeRoutingNavigator.RoutingState) {
        if (value is HomeRoutingNavigator.RoutingState.DamageReport) {
            downstream.emit(value)
        }
    }
}
