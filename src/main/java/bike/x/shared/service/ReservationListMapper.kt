/*
 * Maps a list of ReservationData to Reservation objects one for one, keeping order; an empty list
 * yields an empty list.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData

internal class ReservationListMapper :
    suspend (List<ReservationData>) -> List<Reservation> {
    override suspend fun invoke(source: List<ReservationData>): List<Reservation> = source.map {
        Reservation(
            it
        )
    }
}
