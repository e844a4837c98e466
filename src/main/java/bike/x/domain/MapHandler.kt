/*
 * Caps how far the map can zoom out once it is ready, then hands the map to MapCallback.
 */
package bike.x.domain

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

class MapHandler(private val mapCallback: MapCallback) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.let {
            it.setMinZoomPreference(12.0f)
            mapCallback.onMapReceived(it)
        }
    }
}
