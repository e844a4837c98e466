// Stand-in for the maps SDK's map (the real one needs Google Play services, which Robolectric and this
// host lack; no map is drawn): it keeps markers, camera, style and settings in memory and hands clicks
// to the listeners. performMarkerClick / performMapClick let a test click as a user would.
package com.google.android.gms.maps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/** Called with the map once the view has one. */
fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(latLng, zoom)
}

/**
 * The flags are only stored and nothing in this stub reads them, whereas in the maps SDK they turn
 * the compass, the location button and each gesture on or off.
 */
class UiSettings internal constructor() {
    var isCompassEnabled = true
    var isMyLocationButtonEnabled = true
    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isRotateGesturesEnabled = true
    var isScrollGesturesEnabledDuringRotateOrZoom = true
}

class GoogleMap internal constructor(private val context: Context) {
    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnMapClickListener { fun onMapClick(point: LatLng) }
    fun interface OnCameraIdleListener { fun onCameraIdle() }

    private val main = Handler(Looper.getMainLooper())
    private val markerList = mutableListOf<Marker>()
    private var markerClickListener: OnMarkerClickListener? = null
    private var mapClickListener: OnMapClickListener? = null
    private var cameraIdleListener: OnCameraIdleListener? = null
    private var minZoom = MIN_ZOOM

    val uiSettings = UiSettings()
    val markers: List<Marker> get() = markerList.toList()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), MIN_ZOOM)
        private set
    var mapStyle: MapStyleOptions? = null
        private set

    /** As with the SDK, turning it on needs a location permission (SecurityException otherwise). */
    var isMyLocationEnabled = false
        set(value) {
            val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
            if (value && !granted) throw SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
            field = value
        }

    fun addMarker(options: MarkerOptions): Marker? = Marker(options).also { markerList += it }

    fun clear() = markerList.clear()

    /**
     * Always returns true and only stores the style, which nothing here parses; the maps SDK's
     * setMapStyle returns false when it finds problems in the style JSON.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        return true
    }

    fun setMinZoomPreference(minZoomPreference: Float) {
        minZoom = minZoomPreference.coerceIn(MIN_ZOOM, MAX_ZOOM)
        if (cameraPosition.zoom < minZoom) cameraPosition = cameraPosition.copy(zoom = minZoom)
    }

    /** Moves the camera at once; the idle listener hears of it once the main looper runs, as after an animation. */
    fun animateCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, (update.zoom ?: cameraPosition.zoom).coerceIn(minZoom, MAX_ZOOM))
        main.post { cameraIdleListener?.onCameraIdle() }
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { cameraIdleListener = listener }

    /** For a test: a tap on the marker. Unless the listener consumes it, the camera centres on the marker (the SDK's default). */
    fun performMarkerClick(marker: Marker): Boolean {
        check(marker in markerList) { "marker is not on the map" }
        val consumed = markerClickListener?.onMarkerClick(marker) ?: false
        if (!consumed) animateCamera(CameraUpdate(marker.position, null))
        return consumed
    }

    /** For a test: a tap on the map away from any marker. */
    fun performMapClick(point: LatLng) {
        mapClickListener?.onMapClick(point)
    }

    private companion object {
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
    }
}
