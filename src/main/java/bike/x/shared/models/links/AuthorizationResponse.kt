/*
 * Deserialized authorization reply; the JSON key "id" fills parkingSpotId, alongside the merchant
 * and token strings.
 */
package bike.x.shared.models.links

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthorizationResponse(
    @SerialName("id")
    val parkingSpotId: String,
    val merchant: String,
    val token: String
)
