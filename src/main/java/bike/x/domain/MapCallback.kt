/*
 * Hands a GoogleMap instance to whatever implements this callback.
 */
package bike.x.domain

import com.google.android.gms.maps.GoogleMap

interface MapCallback {
    fun onMapReceived(googleMap: GoogleMap)
}
