/*
 * Map viewport of center and zoom; span defaults to one derived from zoom.
 */
package bike.x.shared.models.map

import com.google.firebase.firestore.GeoPoint

data class MapRegion(
    val center: GeoPoint,
    val zoom: Double,
    val span: MapSpan = MapSpan(zoom)
)
