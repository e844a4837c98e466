/*
 * Computes a map region framing a list of points: the bounding box yields the center at its
 * midpoint, a span of the box passed through times(1.5), and a zoom level derived from the
 * distance between opposite corners.
 */
package bike.x.shared.util

import bike.x.shared.models.map.MapRegion
import bike.x.shared.models.map.MapSpan

import com.google.firebase.firestore.GeoPoint

import dev.gitlive.firebase.firestore.geoPointWith

import kotlin.math.PI
import kotlin.math.ln

fun List<GeoPoint>.findRegion(): MapRegion? {
    if (this.size <= 1) {
        return null
    }

    // Only lists of two or more points reach here, so each min and max lookup finds a value.
    val minLatitude = minByOrNull { it.latitude }!!.latitude
    val maxLatitude = maxByOrNull { it.latitude }!!.latitude
    val minLongitude = minByOrNull { it.longitude }!!.longitude
    val maxLongitude = maxByOrNull { it.longitude }!!.longitude
    val zoom = calculateZoom(minLatitude, maxLatitude, minLongitude, maxLongitude)
    val center = geoPointWith(
        latitude = (minLatitude + maxLatitude)/2,
        longitude = (minLongitude + maxLongitude)/2
    )
    val span = MapSpan(latitudeDelta=maxLatitude-minLatitude, longitudeDelta= maxLongitude - minLongitude).times(1.5)
    return MapRegion(center, zoom, span)
}

private fun calculateZoom(lat1: Double, lat2: Double, long1: Double, long2: Double): Double {
    val geoPoint1 = geoPointWith(latitude = lat1, longitude = long1)
    val geoPoint2 = geoPointWith(latitude = lat2, longitude = long2)
    val zoomLevel = 16

    // 2 PI R equals circumference of the world
    val maxDistance = geoPoint1.distanceTo(geoPoint2) / 2 * (2 * PI)
    // Log base 2 of the distance in kilometers; each doubling lowers zoom by one from 16, so 4000
    // m gives factor 2 and zoom 14.
    val factor = ln(maxDistance/1000) / ln(2.0)
    return zoomLevel - factor
}
