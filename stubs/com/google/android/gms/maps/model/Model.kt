// Stand-in for the maps SDK's model classes (the map needs Google Play services, which Robolectric and
// this host lack): plain values that the map stand-in (com.google.android.gms.maps.GoogleMap) keeps in memory.
package com.google.android.gms.maps.model

import android.content.Context
import android.graphics.Bitmap

/**
 * Keeps both numbers exactly as given, unlike the maps SDK's LatLng, which clamps latitude to
 * -90..90 and wraps longitude into -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image)
}

class MarkerOptions {
    internal var position: LatLng? = null
    internal var icon: BitmapDescriptor? = null
    internal var anchorU = 0.5f
    internal var anchorV = 1f

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun icon(iconDescriptor: BitmapDescriptor?): MarkerOptions = apply { icon = iconDescriptor }
    fun anchor(u: Float, v: Float): MarkerOptions = apply { anchorU = u; anchorV = v }
}

/** A marker on the map: where, what it looks like, and the caller's tag. */
class Marker internal constructor(options: MarkerOptions) {
    val position: LatLng = requireNotNull(options.position) { "latlng cannot be null - a position is required." }
    val icon: BitmapDescriptor? = options.icon
    val anchorU = options.anchorU
    val anchorV = options.anchorV
    var tag: Any? = null
}

/** A map style as JSON. */
class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}
