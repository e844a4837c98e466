/*
 * Turns journey data into Journey objects, one per entry, keeping their order, after logging the
 * input.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData
import com.splendo.kaluga.logging.debug

internal suspend fun mapActiveJourneys(activeJourneys: List<JourneyData>): List<Journey> {
    debug("Active journeys: $activeJourneys")
    // Empty input yields an empty list.
    return activeJourneys.map {
        Journey(it)
    }
}
