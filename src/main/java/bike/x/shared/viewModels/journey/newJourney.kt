/*
 * Pulls the newly added active journey, possibly null, from journey-changes data.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.models.journey.JourneyChangesData

private suspend fun newJourney(data: JourneyChangesData): ActiveJourney? = data.newAddition
