package bike.x.shared.models.journey

/**
 * Actions for Finished Journeys
 */
interface FinishedJourneysActions {

    /**
     * Removes a finished [Journey]
     * @param journeyId the id of the [Journey] to remove
     */
    fun removeFinished(journeyId: String): Unit

    /**
     * Removes all finished [Journey]
     */
    fun removeAll(): Unit
}
