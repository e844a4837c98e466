/*
 * Enumerates the bike statuses, each carrying a readable string value such as "In Use".
 */
package bike.x.shared.models.data

import kotlinx.serialization.Serializable

@Serializable
enum class BikeStatus(val value: String){
    AVAILABLE("Available"),
    BROKEN("Broken"),
    DISABLED("Disabled"),
    IN_USE("In Use"),
    STOLEN("Stolen"),
    PAUSED("Paused")
}
