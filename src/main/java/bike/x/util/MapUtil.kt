/*
 * Supplies a Compose-held Google MapView whose lifecycle follows the hosting LifecycleOwner. The
 * view is remembered so recomposition reuses it. An observer, remembered per view, forwards each
 * lifecycle event to the matching MapView callback. A DisposableEffect registers that observer and
 * removes it when the effect leaves composition or the lifecycle changes.
 */
package bike.x.util

import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import bike.x.R

import com.google.android.gms.maps.MapView

@Composable
fun rememberMapViewWithLifecycle(): MapView {
    val context = LocalContext.current
    val mapView = remember {
        MapView(context).apply {
            id = R.id.map_fragment
        }
    }

    val lifecycleObserver = rememberMapLifecycleObserver(mapView)
    val lifecycle: Lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the observer is added once per lifecycle. When added, it receives
    // the events up to the current state, then each later one.
    DisposableEffect(lifecycle) {
        lifecycle.addObserver(lifecycleObserver)
        // Disposing only unregisters the observer; it does not call any MapView callback itself.
        object : DisposableEffectResult {
            override fun dispose() {
                lifecycle.removeObserver(lifecycleObserver)
            }
        }
    }

    return mapView
}

@Composable
private fun rememberMapLifecycleObserver(mapView: MapView): LifecycleEventObserver =
    remember(mapView) {
        // ON_CREATE passes a new empty Bundle, so no saved map state is restored. Any event
        // outside the six handled ones throws IllegalStateException.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> mapView.onCreate(Bundle())
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                else -> throw IllegalStateException()
            }
        }
    }
