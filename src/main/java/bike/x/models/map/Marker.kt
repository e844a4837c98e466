/*
 * Holds map marker data: a tag, display text and coordinates.
 */
package bike.x.models.map

import com.google.android.gms.maps.model.LatLng

data class Marker(val tag: String, val text: String, val position: LatLng)
