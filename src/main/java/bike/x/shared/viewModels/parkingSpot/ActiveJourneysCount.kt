/*
 * Counts the given journeys by list size, giving zero for an empty list.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.Journey

internal suspend fun activeJourneysCount(journeys: List<Journey>): Int = journeys.size
