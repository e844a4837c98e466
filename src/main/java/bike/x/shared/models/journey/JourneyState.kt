/*
 * Models a journey's lifecycle as kaluga states, each carrying a flow of journey updates; riding,
 * paused and pending are grouped as active, apart from finished.
 */
package bike.x.shared.models.journey

import bike.x.shared.models.data.Journey
import com.splendo.kaluga.state.State
import kotlinx.coroutines.flow.Flow

/**
 * Every subclass overrides journey in its primary constructor, so data-class equality and copying
 * include the flow.
 */
sealed class JourneyState(protected open val journey: Flow<Journey>) : State() {

    sealed class Active(override val journey: Flow<Journey>) : JourneyState(journey) {
        data class Riding(
            override val journey: Flow<Journey>
        ) : Active(journey)

        data class Paused(
            override val journey: Flow<Journey>
        ) : Active(journey)

        data class Pending(
            override val journey: Flow<Journey>
        ) : Active(journey)
    }

    data class Finished(
        override val journey: Flow<Journey>
    ) : JourneyState(journey)
}
