/*
 * Holds one reservation as a serializable Firestore record that ties a parking spot, a
 * subscription and a user together through document references, alongside an active flag and
 * lifecycle timestamps declared by the shared document interfaces.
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
 * The three reference fields have no defaults, so decoding fails when any is missing; bikeType
 * becomes "standard" only when the field is absent, and each timestamp uses the nullable
 * serializer so a missing or null value decodes as null.
 */
@Serializable
data class ReservationData(
    override var documentID: String? = null,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class) val parkingSpot: DocumentReference,
    var bikeType: String? = "standard",
    @Serializable(with = FirebaseDocumentReferenceSerializer::class) val subscription: DocumentReference,
    var tompState: String? = null,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class) val user: DocumentReference,
    override @Serializable(with = FirebaseNullableTimestampSerializer::class) val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    override @Serializable(with = FirebaseNullableTimestampSerializer::class) val creationTimestamp: Timestamp? = null,
    override @Serializable(with = FirebaseNullableTimestampSerializer::class) val deactivationTimestamp: Timestamp? = null,
    override @Serializable(with = FirebaseNullableTimestampSerializer::class) val updatedTimestamp: Timestamp? = null
) : FirestoreIdentifiable, FirestoreDocument
