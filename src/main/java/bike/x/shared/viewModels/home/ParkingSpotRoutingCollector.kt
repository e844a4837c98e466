/*
 * Forwards only ParkingSpot routing states to the downstream collector and drops every other
 * state, so downstream sees the narrower type.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

import kotlinx.coroutines.flow.FlowCollector

class ParkingSpotRoutingCollector(private val downstream: FlowCollector<HomeRoutingNavigator.RoutingState.ParkingSpot>) : FlowCollector<HomeRoutingNavigator.RoutingState> {
    override suspend fun emit(value: HomeRoutingNavigator.RoutingState) {
        if (value is HomeRoutingNavigator.RoutingState.ParkingSpot) {
            downstream.emit(value)
        }
    }
}
