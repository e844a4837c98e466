package bike.x.shared.viewModels.home

import bike.x.shared.navigation.HomeRoutingNavigator

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Helper to construct a filtered flow for the parking spot routing state.
 */
class ParkingSpotRoutingFlow(private val upstream: Flow<HomeRoutingNavigator.RoutingState>) : Flow<HomeRoutingNavigator.RoutingState.ParkingSpot> {
    /**
     * Each collect starts a new collection of upstream and passes on only ParkingSpot states.
     */
    override suspend fun collect(collector: FlowCollector<HomeRoutingNavigator.RoutingState.ParkingSpot>) {
        upstream.collect(ParkingSpotRoutingCollector(collector))
    }
}
