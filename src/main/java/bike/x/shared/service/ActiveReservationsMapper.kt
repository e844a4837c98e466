/*
 * Converts lists of reservation data into Reservation lists, both through a class and through a
 * suspend lambda that makes a new mapper on each call.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData

/**
 * Wraps each [ReservationData] in a [Reservation].
 */

internal class ActiveReservationsMapper {
    fun map(list: List<ReservationData>): List<Reservation> {
        // Input order and size are kept, so an empty list maps to an empty list.
        return list.map { Reservation(it) }
    }
}

internal fun activeReservationsMapper(): suspend (List<ReservationData>) -> List<Reservation> =
    { ActiveReservationsMapper().map(it) }
