/*
 * Holds one client's subscription as a Firestore document, pointing to its plan by document
 * reference and keeping nullable lifecycle timestamps. Field-level serializers convert the
 * reference and each timestamp, and only documentID and active can change after construction.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import com.google.firebase.Timestamp
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FirebaseDocumentReferenceSerializer
import dev.gitlive.firebase.firestore.FirebaseNullableTimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Only client lacks a default, so decoding fails without it, while every other missing field
 * decodes as null.
 */
@Serializable
data class SubscriptionData(
    override var documentID: String? = null,
    val client: String,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class)
    val subscriptionPlan: DocumentReference? = null,
    val valid: Boolean? = null,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val creationTimestamp: Timestamp? = null,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val deactivationTimestamp: Timestamp? = null,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    override val updatedTimestamp: Timestamp? = null
) : FirestoreIdentifiable, FirestoreDocument
