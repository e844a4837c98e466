/*
 * Predicate that is true only when the change data holds at least one journey.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.journey.JourneyChangesData

class HasJourneysFilter : suspend (JourneyChangesData) -> Boolean {
    override suspend fun invoke(data: JourneyChangesData) = data.journeys.isNotEmpty()
}
