package bike.x.shared.models.journey

import kotlinx.coroutines.flow.Flow

/**
 * Keeps track of changes in active journeys
 */
interface JourneyChanges {

    /**
     * The active journey data
     */
    val journeys: Flow<JourneyChangesData>

    /**
     * Indicates if there is a newly added [ActiveJourney]
     */
    val isNewAddition: Flow<Boolean>
}
