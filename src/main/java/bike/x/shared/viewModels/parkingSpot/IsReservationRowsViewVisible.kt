/*
 * Reports true when at least one reservation is given, false for an empty list.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.Reservation

internal suspend fun isReservationRowsViewVisible(reservations: List<Reservation>): Boolean {
    return reservations.isNotEmpty()
}
