package bike.x.shared.models.journey

/**
 * Data related to changes in active journeys
 * @param newAddition a new active journey
 * @param journeys changed active journeys
 */
data class JourneyChangesData(val newAddition: ActiveJourney? = null, val journeys: List<ActiveJourney>)
