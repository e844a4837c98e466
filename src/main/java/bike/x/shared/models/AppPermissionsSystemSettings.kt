/*
 * Maps each permission group to its system privacy settings route, published to Java as
 * AppPermissionsKt.
 */
@file:JvmName("AppPermissionsKt")

package bike.x.shared.models

import bike.x.shared.navigation.RoutingNavigator

fun AppPermissions.asSystemSettings(): RoutingNavigator.SystemSettings.Privacy =
    when (this) {
        AppPermissions.LOCATION -> RoutingNavigator.SystemSettings.Privacy.Location
        AppPermissions.BLUETOOTH -> RoutingNavigator.SystemSettings.Privacy.Bluetooth
    }
