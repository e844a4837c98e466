/*
 * Serializable record pairing one currency string with PaymentData entries looked up by string
 * key.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable
import kotlinx.serialization.Serializable

/**
 * documentID is a nullable var, so it can be null or assigned after construction.
 */
@Serializable
data class PaymentConfigurationData(
    override var documentID: String?,
    val currency: String,
    val paymentData: Map<String, PaymentData>,
) : FirestoreIdentifiable
