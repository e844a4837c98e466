/*
 * Reports true only when the routing state is the SetupPayment case, false otherwise.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.navigation.ParkingSpotRoutingNavigator.RoutingState

internal suspend fun isSetupPaymentVisible(state: RoutingState): Boolean {
    return state is RoutingState.SetupPayment
}
