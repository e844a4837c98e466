/*
 * Wraps one ReservationData in a Reservation, passing null through as null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData

private class ReservationMapper :
    suspend (ReservationData?) -> Reservation? {
    override suspend fun invoke(source: ReservationData?): Reservation? = source?.let { Reservation(it) }
}
