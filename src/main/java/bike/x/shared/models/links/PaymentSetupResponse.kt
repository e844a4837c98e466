/*
 * Deserialized reply reporting whether payment setup succeeded.
 */
package bike.x.shared.models.links

import kotlinx.serialization.Serializable

@Serializable
data class PaymentSetupResponse(
    val paymentInfoSuccess: Boolean
)
