// Replacement for the Kaluga library (not served here): the location permission, only the members this project calls.
package com.splendo.kaluga.permissions.location

import android.Manifest
import android.os.Build
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.PermissionsBuilder

/** Location access; [precise] asks for fine location, [background] also for access while in the background. */
data class LocationPermission(val background: Boolean = false, val precise: Boolean = false) : Permission()

internal fun LocationPermission.androidPermissions(): List<String> = buildList {
    add(Manifest.permission.ACCESS_COARSE_LOCATION)
    if (precise) add(Manifest.permission.ACCESS_FINE_LOCATION)
    if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
}

fun PermissionsBuilder.registerLocationPermission() = register(LocationPermission::class) { it.androidPermissions() }
