/*
 * Contract for the journey lifecycle (start, pause, resume and finish with an optional defect
 * report) plus flows that observe journeys.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey

import kotlinx.coroutines.flow.Flow

interface JourneysService {

    /**
     * Start and finish take a parking spot id, while pause and resume take only the bike.
     */
    suspend fun start(bike: Bike, parkingSpotId: String)

    suspend fun pause(bike: Bike)

    suspend fun resume(bike: Bike)

    suspend fun finish(
        journey: Journey,
        bike: Bike,
        parkingSpotId: String,
        bikeHadDefect: Boolean,
        bikeDefect: String?,
    )


    val journeyChanges: Flow<FirestoreService.ActiveToRemovedDocuments<Journey>>

    val activeJourneys: Flow<List<Journey>>

    fun journeyForBike(bikeId: String): Flow<Journey?>

    fun journeyById(journeyId: String): Flow<Journey?>

    val lastJourney: Flow<Journey?>

}
