/*
 * Returns the first bike with a matching uid, or null if none.
 */
package bike.x.shared.viewModels.selectBike

import bike.x.shared.models.data.Bike

private fun List<Bike>.findBikeByUid(uid: String): Bike? =
    firstOrNull {
        it.uid == uid
    }
