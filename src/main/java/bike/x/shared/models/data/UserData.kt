/*
 * Holds one user's Firestore document as a serializable record with contact details, language,
 * merchant IDs and the lifecycle timestamps and active flag that its two interfaces expose. Only
 * documentID and active are var, so they can be changed after the object is built.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import com.google.firebase.Timestamp
import dev.gitlive.firebase.firestore.FirebaseNullableTimestampSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties defaulting to null may be missing from stored data, and freshChatRestoreId is read
 * from and written to the key freshchatRestoreId.
 */
@Serializable
data class UserData(
    override var documentID: String?,
    val email: String,
    val emailVerified: Boolean,
    @SerialName("freshchatRestoreId")
    val freshChatRestoreId: String? = null,
    val phoneNumber: String?,
    val language: String,
    val merchants: List<String>,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val creationTimestamp: Timestamp? = null,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val deactivationTimestamp: Timestamp? = null,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val updatedTimestamp: Timestamp? = null
): FirestoreIdentifiable, FirestoreDocument
