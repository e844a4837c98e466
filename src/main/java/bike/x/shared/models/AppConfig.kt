/*
 * Declares per-build client settings, including the permission sets grouped by AppPermissions.
 */
package bike.x.shared.models

import com.splendo.kaluga.permissions.Permission

interface AppConfig {
    val client: String
    val version: String
    val paymentURL: String

    val permissions: Map<AppPermissions, Set<Permission>>
}
