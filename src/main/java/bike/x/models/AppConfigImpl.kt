/*
 * Supplies fixed production app settings: the client id, the version, a payment URL derived from
 * the environment, and the permission sets requested for each feature.
 */
package bike.x.models

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppPermissions
import bike.x.shared.models.Environment
import bike.x.shared.models.paymentURL
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission

class AppConfigImpl : AppConfig {

    override val client = "bike.x.sightseeing"
    override val version = "4.0.4"

    /**
     * This is recomputed on each read and falls back to PRODUCTION when the named lookup yields
     * null; paymentURL reads it only once, at construction.
     */
    private val env: Environment
        get() = Environment("Production") ?: Environment.PRODUCTION
    override val paymentURL: String = env.paymentURL

    override val permissions: Map<AppPermissions, Set<Permission>> = mapOf(
        AppPermissions.LOCATION to setOf(LocationPermission(false, true)),
        AppPermissions.BLUETOOTH to setOf(BluetoothPermission)
    )
}
