/*
 * Receives lists of lock states and routes the navigator to either the instructions screen or the
 * root screen of the currently selected journey.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Lock
import bike.x.shared.navigation.JourneyRoutingNavigator
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

open internal class JourneyViewModelLocksCollector(private val model: JourneyViewModel) : FlowCollector<List<Lock.LockState>> {

    override suspend fun emit(value: List<Lock.LockState>) {
        if (value.isEmpty()) return

        // Only the first value of the selected-journey flow is read; a null result from
        // firstOrNull skips navigation.
        val journey = model._selectedJourney.firstOrNull() ?: return

        // One WAITING_FOR_USER entry anywhere in the list is enough: a list holding it among other
        // states still leads to Instructions.
        val locked = value.any { state -> state == Lock.LockState.WAITING_FOR_USER} // lock ready, user needs to be instructed

        model.navigator.navigate(if (locked) JourneyRoutingNavigator.RoutingState.Journey.Instructions(journey) else JourneyRoutingNavigator.RoutingState.Journey.Root(journey))
    }
}
