/*
 * Holds the current journey state in a hot kaluga state repo that starts in the pending state,
 * wrapping the same journey flow it is given.
 */
package bike.x.shared.models.journey

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import com.splendo.kaluga.state.HotStateFlowRepo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest

class JourneyStateRepo(
    journey: Flow<Journey>,
    override val coroutineContext: CoroutineContext
) : HotStateFlowRepo<JourneyState>(coroutineContext, {
    JourneyState.Active.Pending(journey)
}) {

    // flatMapLatest swaps to a fresh empty inner flow on each journey emission, so this flow emits
    // no bikes.
    private val bike: Flow<Bike> = journey.flatMapLatest { emptyFlow<Bike>() }
}
