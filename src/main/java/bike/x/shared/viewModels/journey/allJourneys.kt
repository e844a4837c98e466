/*
 * Pulls the full list of active journeys out of journey-changes data.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.models.journey.JourneyChangesData

private suspend fun allJourneys(data: JourneyChangesData): List<ActiveJourney> = data.journeys
