/*
 * Counts the given reservations by list size, giving zero for an empty list.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.Reservation

internal suspend fun activeReservationsCount(reservations: List<Reservation>): Int = reservations.size
