// Stand-in for the maps SDK's MapView (the real one needs Google Play services, which Robolectric and
// this host lack): an empty view that holds one GoogleMap stand-in from onCreate to onDestroy.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class MapView(context: Context) : FrameLayout(context) {
    private val main = Handler(Looper.getMainLooper())
    private var map: GoogleMap? = null
    private val waiting = mutableListOf<OnMapReadyCallback>()

    fun onCreate(savedInstanceState: Bundle?) {
        if (map == null) map = GoogleMap(context)
        deliver()
    }

    /**
     * These four are empty here, unlike the maps SDK's MapView, which needs each lifecycle call
     * forwarded to it.
     */
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}

    fun onDestroy() {
        map = null
        waiting.clear()
    }

    /** The callback gets the map on the main looper once onCreate has run. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        waiting += callback
        deliver()
    }

    private fun deliver() {
        val ready = map ?: return
        val callbacks = waiting.toList().also { waiting.clear() }
        main.post { callbacks.forEach { it.onMapReady(ready) } }
    }
}
