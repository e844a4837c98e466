/*
 * Shows available parking spots as tappable markers on a Google map driven by a map view model.
 * MapLayout turns spots into marker view models, collects their titles into Marker values and
 * redraws every marker on the shared MapView after each recomposition. GoogleMapsLayout hosts that
 * MapView, reapplies its settings and listeners on each update, and keeps the camera and the
 * region subject in step in both directions.
 */
package bike.x.ui.map

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import bike.x.R
import bike.x.models.map.Marker
import bike.x.shared.models.map.MapRegion
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.shared.viewModels.map.ParkingSpotMarkerViewModel
import bike.x.ui.common.architecture.viewModel.linkLifecycle
import bike.x.util.adjustMapRegion
import bike.x.util.drawMarker
import bike.x.util.rememberMapViewWithLifecycle
import bike.x.util.setMapGestureEnabled
import bike.x.util.toggleUserLocation
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.firebase.firestore.GeoPoint
import com.google.maps.android.ktx.awaitMap
import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.resources.isInDarkMode
import kotlinx.coroutines.launch

@Composable
fun MapLayout(viewModel: MapViewModel) {

    val parkingSpots by viewModel.availableParkingSpots.stateFlow.collectAsState()
    val isMapActive by viewModel.isMapActive.stateFlow.collectAsState()
    // Keyed on the spot list, so marker view models are rebuilt only when the spots change and
    // keep the same instances across other recompositions.
    val markers = remember(parkingSpots) { parkingSpots.map { ParkingSpotMarkerViewModel(it) } }
    markers.forEach { markerViewModel ->
        linkLifecycle(viewModel = markerViewModel)
    }
    // Each title is collected as Compose state, so a title change recomposes this function and the
    // SideEffect below redraws the markers with the new text.
    val renderedMarkers = markers.map { markerViewModel ->
        val title by markerViewModel.title.stateFlow.collectAsState()
        Marker(
            tag = markerViewModel.uid,
            text = title,
            position = LatLng(markerViewModel.coordinate.latitude, markerViewModel.coordinate.longitude),
        )
    }
    val context = LocalContext.current
    val map = rememberMapViewWithLifecycle()
    GoogleMapsLayout(
        map = map,
        mapRegion = viewModel.mapRegion,
        isMapActive = isMapActive,
        showUserLocation = viewModel.showsUserLocation,
        isRotationEnabled = viewModel.isRotationEnabled,
        onMapPressed = viewModel::onMapPressed
    )
    val coroutineScope = rememberCoroutineScope()
    // SideEffect runs after every successful recomposition. The clear() first removes all
    // previously drawn markers, so spots that are no longer in the list disappear instead of
    // piling up.
    SideEffect {
        coroutineScope.launch {
            map.awaitMap().run {
                clear()
                renderedMarkers.forEach { drawMarker(context, it) }
                // Markers carry the parking spot uid as their tag; only those clicks are consumed
                setOnMarkerClickListener { marker ->
                    val uid = marker.tag as? String
                    // Returning true consumes the click and skips the map's default marker
                    // handling. Markers without a String tag return false and keep the default
                    // behaviour.
                    uid?.let { viewModel.onParkingSpotSelected(uid) }.let { uid != null }
                }
            }
        }
    }

}

@Composable
fun GoogleMapsLayout(
    map: MapView,
    mapRegion: SimpleInitializedSubject<MapRegion>,
    isMapActive: Boolean,
    showUserLocation: Boolean,
    isRotationEnabled: Boolean,
    onMapPressed: () -> Unit
) {

    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val currentMapRegion by mapRegion.stateFlow.collectAsState()

    AndroidView(
        factory = { map },
        modifier = Modifier.fillMaxSize(),
        update = {
            coroutineScope.launch {
                // The update block runs again when the composable recomposes with new arguments,
                // so the settings and listeners set here are reapplied each time with the latest
                // flags and callbacks.
                it.awaitMap().run {
                    if (isInDarkMode()) setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.maps_dark_mode))
                    uiSettings.isCompassEnabled = false
                    uiSettings.isZoomGesturesEnabled = true
                    uiSettings.isRotateGesturesEnabled = isRotationEnabled
                    uiSettings.setMapGestureEnabled(isMapActive)
                    setOnCameraIdleListener {
                        // The position where the camera settles is written back into the same
                        // subject this composable collects. That triggers the LaunchedEffect below
                        // with the new region.
                        mapRegion.post(
                            MapRegion(
                                center = GeoPoint(cameraPosition.target.latitude, cameraPosition.target.longitude),
                                zoom = cameraPosition.zoom.toDouble()
                            )
                        )
                    }
                    toggleUserLocation(
                        context,
                        isEnabled = showUserLocation,
                    )
                    setOnMapClickListener { onMapPressed() }
                }
            }
        }
    )

    // Keyed on the collected region, so a new region cancels any earlier adjustment still waiting
    // on awaitMap and starts a fresh one.
    LaunchedEffect(currentMapRegion) {
        map.awaitMap().adjustMapRegion(currentMapRegion)
    }

}
