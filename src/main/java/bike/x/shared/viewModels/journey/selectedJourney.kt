/*
 * Reads the journey carried by a journey routing navigator state.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.navigation.JourneyRoutingNavigator

private suspend fun selectedJourney(state: JourneyRoutingNavigator.RoutingState.Journey) = state.journey
