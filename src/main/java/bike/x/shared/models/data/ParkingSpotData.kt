/*
 * Models a parking spot as a kotlinx-serializable Firestore record: name, address, description,
 * merchant, location and a reference to a pool document, plus the identity and lifecycle fields
 * that its two Firestore interfaces require.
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
 * The pool reference and the four nullable timestamps are encoded through the gitlive Firebase
 * serializers. documentID and active are var, so they can be reassigned after construction. The
 * defaults let a spot be built with backToOne false and no image, activity flag or timestamps.
 */
@Serializable
data class ParkingSpotData(
    override var documentID: String?,
    val name: String,
    val address: String,
    val backToOne: Boolean? = false,
    val imageFileName: String? = null,
    val description: String,
    val location: LocationData,
    val merchant: String,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class)
    val pool: DocumentReference,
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
