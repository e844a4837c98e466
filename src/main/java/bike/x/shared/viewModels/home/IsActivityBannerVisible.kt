/*
 * Shows the banner when there is any reservation or any journey, and hides it only when both lists
 * are empty.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.Reservation

class IsActivityBannerVisible : suspend (List<Reservation>, List<Journey>) -> Boolean {
    override suspend fun invoke(reservations: List<Reservation>, journeys: List<Journey>) =
        reservations.isNotEmpty() || journeys.isNotEmpty()
}
