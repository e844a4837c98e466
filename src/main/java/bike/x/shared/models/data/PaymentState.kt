/*
 * Payment mandate states, serialized as the lowercase names pending, rejected and valid.
 */
package bike.x.shared.models.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentState {
    @SerialName("pending")
    PENDING,

    @SerialName("rejected")
    REJECTED,

    @SerialName("valid")
    VALID
}
