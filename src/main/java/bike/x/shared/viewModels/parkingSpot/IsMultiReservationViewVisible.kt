/*
 * Reports true only when the routing state is the MultiReservation case, false for any other
 * state.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.navigation.ParkingSpotRoutingNavigator.RoutingState

internal suspend fun isMultiReservationViewVisible(state: RoutingState): Boolean {
    return state is RoutingState.MultiReservation
}
