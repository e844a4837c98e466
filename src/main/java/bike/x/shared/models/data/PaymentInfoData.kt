/*
 * Serializable payment record that holds a mutable document ID and a mandate state.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentInfoData(
    override var documentID: String?,
    @SerialName("mandate")
    val state: PaymentState,
): FirestoreIdentifiable
