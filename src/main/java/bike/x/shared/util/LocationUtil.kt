/*
 * Measures the distance from a Kaluga known location or a Firestore GeoPoint to another GeoPoint
 * by copying coordinates into Android Location objects and calling Location.distanceTo, which
 * returns meters as a Float widened here to Double.
 */
package bike.x.shared.util

import com.google.firebase.firestore.GeoPoint
import com.splendo.kaluga.location.Location

fun Location.KnownLocation.distanceTo(geoPoint: GeoPoint): Double {
    // The provider string plays no part in the distance.
    val from = android.location.Location("").apply {
        latitude = this@distanceTo.latitude
        longitude = this@distanceTo.longitude
    }
    val to = android.location.Location("").apply {
        latitude = geoPoint.latitude
        longitude = geoPoint.longitude
    }
    return from.distanceTo(to).toDouble()
}

fun GeoPoint.distanceTo(geoPoint: GeoPoint): Double {
    val from = android.location.Location("").apply {
        latitude = this@distanceTo.latitude
        longitude = this@distanceTo.longitude
    }
    val to = android.location.Location("").apply {
        latitude = geoPoint.latitude
        longitude = geoPoint.longitude
    }
    return from.distanceTo(to).toDouble()
}
