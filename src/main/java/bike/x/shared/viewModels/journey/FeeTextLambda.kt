/*
 * Returns the journey's price text flow only when polling is needed. Otherwise it returns a flow
 * that emits one empty string, so the fee label stays blank.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Journey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class FeeTextLambda {
    suspend operator fun invoke(tick: Long, lastJourney: Journey, needsPolling: Boolean): Flow<String> {
        return if (needsPolling) lastJourney.priceText else flowOf("")
    }
}
