/*
 * Holds a lock's details as a serializable record whose nullable, mutable documentID satisfies
 * FirestoreIdentifiable.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialization reads and writes deviceId under the field name uid.
 */
@Serializable
data class LockData(
    override var documentID: String?,
    val macAddress: String,
    val type: String,
    @SerialName("uid") val deviceId: String
) : FirestoreIdentifiable
