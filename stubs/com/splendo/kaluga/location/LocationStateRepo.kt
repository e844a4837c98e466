// Replacement for the Kaluga library (not served here): the device's position, only the members this project calls.
// Reads Android's LocationManager (GPS and network providers) behind the location permission.
package com.splendo.kaluga.location

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.splendo.kaluga.permissions.CurrentActivity
import com.splendo.kaluga.permissions.PermissionState
import com.splendo.kaluga.permissions.Permissions
import com.splendo.kaluga.permissions.PermissionsBuilder
import com.splendo.kaluga.permissions.location.LocationPermission
import com.splendo.kaluga.permissions.location.registerLocationPermission
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

class LocationStateRepoBuilder(
    private val permissions: Permissions = Permissions(PermissionsBuilder().apply { registerLocationPermission() }),
) {
    fun create(locationPermission: LocationPermission, autoRequestPermission: Boolean = true) =
        LocationStateRepo(locationPermission, permissions, autoRequestPermission)
}

class LocationStateRepo internal constructor(
    private val permission: LocationPermission,
    private val permissions: Permissions,
    private val autoRequestPermission: Boolean,
) {
    @Volatile private var lastKnown: Location.KnownLocation? = null

    private fun unknown(reason: Location.UnknownLocation.Reason): Location =
        lastKnown?.let { Location.UnknownLocation.WithLastLocation(it, reason) } ?: Location.UnknownLocation.WithoutLastLocation(reason)

    @OptIn(ExperimentalCoroutinesApi::class)
    internal fun locations(): Flow<Location> = permissions[permission].transformLatest { state ->
        when (state) {
            is PermissionState.Allowed -> emitAll(updates())
            is PermissionState.Denied -> {
                emit(unknown(Location.UnknownLocation.Reason.PERMISSION_DENIED))
                if (autoRequestPermission && state is PermissionState.Denied.Requestable) permissions.request(permission)
            }
        }
    }.distinctUntilChanged()

    @SuppressLint("MissingPermission")
    private fun updates(): Flow<Location> = callbackFlow {
        val context = CurrentActivity.context
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = (if (permission.precise) listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER) else listOf(LocationManager.NETWORK_PROVIDER))
            .filter { it in manager.allProviders }
        fun anyEnabled() = providers.any { manager.isProviderEnabled(it) }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: android.location.Location) { trySend(location.toKnownLocation()) }
            override fun onProviderEnabled(provider: String) = Unit
            override fun onProviderDisabled(provider: String) {
                if (!anyEnabled()) trySend(unknown(Location.UnknownLocation.Reason.NO_GPS))
            }
            @Deprecated("Deprecated in Android") override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
        }
        fun current() {
            val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            trySend(
                when {
                    !anyEnabled() -> unknown(Location.UnknownLocation.Reason.NO_GPS)
                    last != null -> last.toKnownLocation()
                    else -> unknown(Location.UnknownLocation.Reason.NOT_CLEAR)
                },
            )
        }
        // Location switched off or on in the system settings.
        val settingsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = try { current() } catch (e: SecurityException) { Unit }
        }
        try {
            current()
            providers.forEach { manager.requestLocationUpdates(it, 1000L, 0f, listener, Looper.getMainLooper()) }
            val filter = IntentFilter().apply {
                addAction(LocationManager.MODE_CHANGED_ACTION)
                addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            }
            ContextCompat.registerReceiver(context, settingsReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
        } catch (e: SecurityException) {
            send(unknown(Location.UnknownLocation.Reason.PERMISSION_DENIED))
        }
        awaitClose {
            manager.removeUpdates(listener)
            runCatching { context.unregisterReceiver(settingsReceiver) }
        }
    }.onEach { if (it is Location.KnownLocation) lastKnown = it }
}

internal fun android.location.Location.toKnownLocation() = Location.KnownLocation(
    latitude = latitude,
    longitude = longitude,
    altitude = altitude,
    horizontalAccuracy = accuracy.toDouble(),
    verticalAccuracy = if (android.os.Build.VERSION.SDK_INT >= 26 && hasVerticalAccuracy()) verticalAccuracyMeters.toDouble() else 0.0,
    speed = speed.toDouble(),
    course = bearing.toDouble(),
    time = Location.Time.MeasuredTime(time),
)

/** The device's position: known while the permission is granted and a provider reports one, unknown (with the last position, if any) otherwise. */
fun LocationStateRepo.location(): Flow<Location> = locations()
