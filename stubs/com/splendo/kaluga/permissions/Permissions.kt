// Replacement for the Kaluga library (not served here): permissions, only the members this project calls.
// Android's runtime permissions for real: checked with ContextCompat.checkSelfPermission on the application
// context, requested through the current activity's ActivityResultRegistry (ActivityCompat.requestPermissions underneath).
package com.splendo.kaluga.permissions

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Collects which kinds of [Permission] can be used, each with the Android permissions it stands for. */
class PermissionsBuilder {
    internal val registered = mutableMapOf<KClass<out Permission>, (Permission) -> List<String>>()

    internal fun <P : Permission> register(type: KClass<P>, androidPermissions: (P) -> List<String>) {
        @Suppress("UNCHECKED_CAST")
        registered[type] = { androidPermissions(it as P) }
    }
}

class Permissions(private val builder: PermissionsBuilder) {

    private companion object {
        val requestKeys = AtomicInteger()
    }

    /** Android permissions denied after a request without "show rationale": the system won't ask again (kept by the app's one Permissions). */
    private val locked: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    private fun androidPermissions(permission: Permission): List<String> =
        builder.registered.entries.firstOrNull { it.key.isInstance(permission) }?.value?.invoke(permission)
            ?: throw IllegalArgumentException("Permission $permission was not registered in the PermissionsBuilder")

    private fun granted(name: String) =
        ContextCompat.checkSelfPermission(CurrentActivity.context, name) == PackageManager.PERMISSION_GRANTED

    private fun <P : Permission> check(permission: P): PermissionState<P> {
        val denied = androidPermissions(permission).filterNot(::granted)
        return when {
            denied.isEmpty() -> PermissionState.Allowed(permission)
            denied.any { it in locked } -> PermissionState.Denied.Locked(permission)
            else -> PermissionState.Denied.Requestable(permission)
        }
    }

    /** The state now, and again whenever an activity resumes or a request ends. */
    operator fun <P : Permission> get(permission: P): Flow<PermissionState<P>> =
        CurrentActivity.ticks.map { check(permission) }.distinctUntilChanged()

    /** Asks the user through the current activity; true when every Android permission behind [permission] is granted. */
    suspend fun request(permission: Permission): Boolean {
        val names = androidPermissions(permission)
        if (names.all(::granted)) return true
        val activity = CurrentActivity.activity as? ComponentActivity ?: return false
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                lateinit var launcher: ActivityResultLauncher<Array<String>>
                launcher = activity.activityResultRegistry.register(
                    "kaluga-permissions-${requestKeys.incrementAndGet()}",
                    ActivityResultContracts.RequestMultiplePermissions(),
                ) { result ->
                    launcher.unregister()
                    result.filterValues { !it }.keys.forEach { name ->
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) locked += name
                    }
                    if (continuation.isActive) continuation.resume(Unit)
                }
                continuation.invokeOnCancellation { launcher.unregister() }
                launcher.launch(names.toTypedArray())
            }
        }
        names.filter(::granted).forEach { locked -= it }
        CurrentActivity.tick()
        return names.all(::granted)
    }
}
