// Stand-in for maps-ktx (not usable without the maps SDK): awaitMap over the MapView stand-in.
package com.google.maps.android.ktx

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun MapView.awaitMap(): GoogleMap = suspendCancellableCoroutine { continuation ->
    getMapAsync { map -> continuation.resume(requireNotNull(map)) }
}
