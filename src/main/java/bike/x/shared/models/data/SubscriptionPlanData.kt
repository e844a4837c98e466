/*
 * Holds one subscription plan record as a kotlinx-serializable data class, with Firestore document
 * references and nullable timestamps encoded through the gitlive Firebase serializers.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.BikeType
import com.google.firebase.Timestamp
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FirebaseDocumentReferenceSerializer
import dev.gitlive.firebase.firestore.FirebaseNullableTimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Properties without a default (documentID, merchant, name, pools, reservationLifetime, type,
 * valid) must be present when decoding, while a missing bikeTypes decodes to a one-item list
 * holding the standard bike type; the annotation inside the pools element type applies the
 * reference serializer to each list item, and documentID, startTimestamp and active are var so
 * they can be reassigned after construction.
 */
@Serializable
data class SubscriptionPlanData(
    override var documentID: String?,
    val bikeTypes: List<String>? = listOf(BikeType.STANDARD.type),
    @Serializable(with = FirebaseDocumentReferenceSerializer::class)
    val company: DocumentReference? = null,
    val default: Boolean? = null,
    val domains: List<String>? = null,
    val merchant: String,
    val name: String,
    val pools: List<@Serializable(with = FirebaseDocumentReferenceSerializer::class) DocumentReference>,
    val reservationLifetime: Int,
    @Serializable(with = FirebaseNullableTimestampSerializer::class)
    var startTimestamp: Timestamp? = null,
    val type: String,
    val valid: Boolean,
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
