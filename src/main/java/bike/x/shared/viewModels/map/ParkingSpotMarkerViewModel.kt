/*
 * Wraps one parking spot for a map marker, exposing its id and location as fixed values and a
 * title that follows the spot's available-bike count as text.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot
import com.google.firebase.firestore.GeoPoint
import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.mapLatest

open class ParkingSpotMarkerViewModel(
    val parkingSpot: ParkingSpot
) : BaseViewModel() {

    val uid: String = parkingSpot.uid
    val coordinate: GeoPoint = parkingSpot.location.geoPoint

    /**
     * The title reads as an empty string until the count flow first emits; it is collected in the
     * view model's coroutine scope.
     */
    val title: FlowInitializedObservable<String> = parkingSpot
        .availableBikesCount
        .mapLatest { it.toString() }
        .toInitializedObservable("", coroutineScope)
}
