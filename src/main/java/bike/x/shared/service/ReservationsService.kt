/*
 * Declares the reservation operations: booking bikes at a parking spot, cancelling, observing
 * reservations by id, reference or spot, and the active reservations.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface ReservationsService {
    /**
     * Takes a requested count for each bike type and returns a list of PerformActionState results,
     * each wrapping a Reservation.
     */
    suspend fun makeReservationsAt(parkingSpotId: String, bikes: Map<BikeType, Int>) : List<PerformActionState<Reservation>>
    suspend fun cancelReservation(reservation: Reservation)
    fun reservationById(reservationId: String): Flow<Reservation?>
    fun reservationByRef(reservationRef: DocumentReference): Flow<Reservation?>
    fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>>
    /**
     * Builds reservation data for one bike type at a spot.
     */
    suspend fun createReservationData(parkingSpotId: String, bikeType: BikeType): ReservationData
    val activeReservations: Flow<List<Reservation>>
}
