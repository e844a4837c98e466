/*
 * Serves DummyReservations as flows that emit once and fakes reservation writes without storing
 * anything. New reservations succeed but never show up in the active list, and cancelling does
 * nothing.
 */
package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.service.ReservationsService
import bike.x.shared.util.PerformActionState

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class ReservationsServiceMock : ReservationsService {

    override val activeReservations: Flow<List<Reservation>>
        get() = flowOf(DummyReservations.reservations)

    /**
     * The return type is inferred as a flow of a nullable Reservation.
     */
    override fun reservationById(reservationId: String) =
        flowOf(DummyReservations.reservations.firstOrNull { it.uid == reservationId })

    override fun reservationByRef(reservationRef: DocumentReference): Flow<Reservation?> =
        flowOf(DummyReservations.reservations.firstOrNull { it.uid == reservationRef.id })

    override fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>> =
        flowOf(DummyReservations.reservations.filter { it.parkingSpotReference.id == parkingSpotId })

    /**
     * Yields one success for each bike type key and ignores both the counts and the parking spot
     * id. For example, a map of two types with counts 3 and 1 gives two reservations.
     */
    override suspend fun makeReservationsAt(
        parkingSpotId: String,
        bikes: Map<BikeType, Int>,
    ): List<PerformActionState<Reservation>> =
        bikes.keys.map { PerformActionState.Success(Reservation(DummyReservations.newReservationData(it))) }

    /**
     * Ignores the parking spot id and builds the data from the bike type alone.
     */
    override suspend fun createReservationData(parkingSpotId: String, bikeType: BikeType): ReservationData =
        DummyReservations.newReservationData(bikeType)

    override suspend fun cancelReservation(reservation: Reservation) {
    }
}
