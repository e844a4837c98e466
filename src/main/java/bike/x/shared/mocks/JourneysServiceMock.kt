/*
 * Serves DummyJourneys through flows that emit once and complete. Every command is a no-op, so
 * starting, pausing or finishing never changes what the lookups return.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.JourneysService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class JourneysServiceMock : JourneysService {

    override val activeJourneys: Flow<List<Journey>>
        get() = flowOf(DummyJourneys.journeys)

    /**
     * Treats the last list entry as the latest journey; an empty list gives null.
     */
    override val lastJourney: Flow<Journey?>
        get() = flowOf(DummyJourneys.journeys.reversed().firstOrNull())

    /**
     * Reports all dummy journeys as active and none as removed.
     */
    override val journeyChanges: Flow<FirestoreService.ActiveToRemovedDocuments<Journey>>
        get() = flowOf(FirestoreService.ActiveToRemovedDocuments(DummyJourneys.journeys, emptyList()))

    override fun journeyById(journeyId: String): Flow<Journey?> = flowOf(DummyJourneys.journeys.firstOrNull { it.uid == journeyId })

    /**
     * Matches on the id of the bike's document reference. If several journeys share a bike, the
     * first one wins.
     */
    override fun journeyForBike(bikeId: String): Flow<Journey?> =
        flowOf(DummyJourneys.journeys.firstOrNull { it.bikeReference.id == bikeId })

    override suspend fun start(bike: Bike, parkingSpotId: String) {
    }

    override suspend fun finish(
        journey: Journey,
        bike: Bike,
        parkingSpotId: String,
        bikeHadDefect: Boolean,
        bikeDefect: String?,
    ) {
    }

    override suspend fun pause(bike: Bike) {
    }

    override suspend fun resume(bike: Bike) {
    }
}
