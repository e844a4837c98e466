// Replacement for the Kaluga library (not served here): permissions, only the members this project calls.
package com.splendo.kaluga.permissions

/** A permission the app can ask for; the kinds live in the sub-packages (location, bluetooth). */
abstract class Permission

sealed class PermissionState<P : Permission> {
    abstract val permission: P

    data class Allowed<P : Permission>(override val permission: P) : PermissionState<P>()

    sealed class Denied<P : Permission> : PermissionState<P>() {
        /** Not granted, and asking again can show the system dialog. */
        data class Requestable<P : Permission>(override val permission: P) : Denied<P>()

        /** Denied after a request and the system will not ask again: only the settings can grant it. */
        data class Locked<P : Permission>(override val permission: P) : Denied<P>()
    }
}
