/*
 * Models a bike as a Firestore document that kotlinx.serialization can encode and decode. The
 * gitlive Firebase serializers convert the lock, parking spot, hidden parking spot and pool fields
 * as document references, the last known location as a geo point, and the lifecycle timestamps as
 * nullable Timestamps. Status and type are stored as plain strings and default to the values of
 * BikeStatus.AVAILABLE and BikeType.STANDARD.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.BikeType
import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FirebaseDocumentReferenceSerializer
import dev.gitlive.firebase.firestore.FirebaseGeoPointSerializer
import dev.gitlive.firebase.firestore.FirebaseNullableTimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Only documentID, lock and pool have no defaults, so every caller must pass them, even when the
 * value is null. Among the declared fields, documentID, parkingSpot, owner and active are var and
 * can be changed in place. The other fields need copy() to change.
 */
@Serializable
data class BikeData(
    override var documentID: String?,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class)
    val lock: DocumentReference?,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class)
    var parkingSpot: DocumentReference? = null,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class)
    val hiddenParkingSpot: DocumentReference? = null,
    @Serializable(FirebaseGeoPointSerializer::class)
    val lastKnownLocation: GeoPoint? = null,
    @Serializable(with = FirebaseDocumentReferenceSerializer::class)
    val pool: DocumentReference?,
    val status: String = BikeStatus.AVAILABLE.value,
    val defect: String? = null,
    val type: String? = BikeType.STANDARD.type,
    var owner: String? = null,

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
