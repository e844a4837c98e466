/*
 * Payment data kinds, where each constant's value equals the string it is serialized as.
 */
package bike.x.shared.models.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentDataType(val value: String) {
    @SerialName("direct")
    DIRECT("direct"),

    @SerialName("invoice")
    INVOICE("invoice"),

    @SerialName("none")
    NONE("none");
}
