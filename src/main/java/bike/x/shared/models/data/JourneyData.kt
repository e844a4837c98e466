/*
 * Holds one record as a kotlinx-serializable Firestore document that links a bike, reservation,
 * subscription, user and parking spots by document reference. It also carries payment state and
 * lifecycle timestamps, with custom serializers for the Firebase reference and timestamp types.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import com.google.firebase.Timestamp
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FirebaseDocumentReferenceSerializer
import dev.gitlive.firebase.firestore.FirebaseNullableTimestampSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bike, merchant, reservation, startParkingSpot, subscription and user have no defaults, so
 * decoding fails when any is absent. The other fields default to null, so a record can be written
 * before an end spot or payment exists. The two spot fields are stored under the keys "start" and
 * "end".
 */
@Serializable data class JourneyData(
  override var documentID: String? = null,
  @Serializable(with = FirebaseDocumentReferenceSerializer::class)
  var bike: DocumentReference,
  var merchant: String,
  @Serializable(with = FirebaseDocumentReferenceSerializer::class)
  var reservation: DocumentReference,
  @SerialName("start")
  @Serializable(with = FirebaseDocumentReferenceSerializer::class)
  var startParkingSpot: DocumentReference,
  @SerialName("end")
  @Serializable(with = FirebaseDocumentReferenceSerializer::class)
  var endParkingSpot: DocumentReference? = null,
  var paymentAmount: Double? = null,
  var paymentAttempted: Boolean? = null,
  @Serializable(with = FirebaseNullableTimestampSerializer::class)
  var paymentAttemptedTimestamp: Timestamp? = null,
  @Serializable(with = FirebaseDocumentReferenceSerializer::class)
  var subscription: DocumentReference,
  @Serializable(with = FirebaseDocumentReferenceSerializer::class)
  var user: DocumentReference,
  @Serializable(with = FirebaseNullableTimestampSerializer::class)
  override val activationTimestamp: Timestamp? = null,
  override var active: Boolean? = null,
  @Serializable(with = FirebaseNullableTimestampSerializer::class)
  override val creationTimestamp: Timestamp? = null,
  @Serializable(with = FirebaseNullableTimestampSerializer::class)
  override val deactivationTimestamp: Timestamp? = null,
  @Serializable(with = FirebaseNullableTimestampSerializer::class)
  override val updatedTimestamp: Timestamp? = null,
) : FirestoreIdentifiable, FirestoreDocument
