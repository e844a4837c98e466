/*
 * Holds a pool's name and a nullable, reassignable document ID, serializable with
 * kotlinx.serialization.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable
import kotlinx.serialization.Serializable

@Serializable
data class PoolData(
        override var documentID: String?,
        val name: String
) : FirestoreIdentifiable
