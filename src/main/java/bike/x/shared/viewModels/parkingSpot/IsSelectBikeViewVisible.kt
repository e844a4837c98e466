/*
 * Reports true only when the routing state is the SelectBike case, false otherwise.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.navigation.ParkingSpotRoutingNavigator.RoutingState

internal suspend fun isSelectBikeViewVisible(state: RoutingState): Boolean {
    return state is RoutingState.SelectBike
}
