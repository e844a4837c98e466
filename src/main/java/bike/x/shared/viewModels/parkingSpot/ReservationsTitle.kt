/*
 * Passes a reservation list's size to Plurals.activityBannerActiveReservations, so an empty list
 * yields the result for 0.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Plurals
import bike.x.shared.models.data.Reservation

internal object ReservationsTitle {

    operator fun invoke(list: List<Reservation>) = Plurals.activityBannerActiveReservations(list.size)
}
