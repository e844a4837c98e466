/*
 * Holds a lock's eKey, its passKeys and a sequence number as a kotlinx-serializable record,
 * together with the document ID, active flag and timestamps it overrides from
 * FirestoreIdentifiable and FirestoreDocument.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import com.google.firebase.Timestamp
import dev.gitlive.firebase.firestore.FirebaseNullableTimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Each Timestamp field is handled by FirebaseNullableTimestampSerializer and defaults to null, so
 * only documentID, eKey, passKeys and sequence must be given; documentID and active are var and
 * can change after construction.
 */
@Serializable
data class LockKeyData(
    override var documentID: String?,
    val eKey: String,
    val passKeys: List<String>,
    val sequence: Int,
    @Serializable(FirebaseNullableTimestampSerializer::class)
    override val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    @Serializable(FirebaseNullableTimestampSerializer::class)
    override val creationTimestamp: Timestamp? = null,
    @Serializable(FirebaseNullableTimestampSerializer::class)
    override val deactivationTimestamp: Timestamp? = null,
    @Serializable(FirebaseNullableTimestampSerializer::class)
    override val updatedTimestamp: Timestamp? = null
): FirestoreIdentifiable, FirestoreDocument
