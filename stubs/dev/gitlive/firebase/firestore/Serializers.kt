// In-memory stand-in for Firestore (the Firebase Kotlin SDK is not served here): serializers for
// the Firestore value types the project's models hold. They pass the value through as is, so they
// work with FirebaseEncoder and dev.gitlive.firebase.decode only.
package dev.gitlive.firebase.firestore

import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firebaseDecoder
import dev.gitlive.firebase.firebaseEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import com.google.firebase.firestore.DocumentReference as AndroidDocumentReference

/**
 * Each deserializer returns the value only if it has the expected type, and the document reference
 * one also wraps a platform reference. Anything else throws a SerializationException through
 * mismatch, naming the found class and value. Only the timestamp serializer lets null through.
 */
private fun mismatch(expected: String, value: Any?): Nothing =
    throw SerializationException("Expected $expected but found ${value?.let { it::class.java.simpleName }} ($value)")

object FirebaseDocumentReferenceSerializer : KSerializer<DocumentReference> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("firestore.DocumentReference", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: DocumentReference) { firebaseEncoder(encoder).value = value.android }
    override fun deserialize(decoder: Decoder) = when (val value = firebaseDecoder(decoder).value) {
        is AndroidDocumentReference -> DocumentReference(value)
        is DocumentReference -> value
        else -> mismatch("a document reference", value)
    }
}

object FirebaseGeoPointSerializer : KSerializer<GeoPoint> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("firestore.GeoPoint", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: GeoPoint) { firebaseEncoder(encoder).value = value }
    override fun deserialize(decoder: Decoder) = firebaseDecoder(decoder).value as? GeoPoint ?: mismatch("a geo point", firebaseDecoder(decoder).value)
}

object FirebaseNullableTimestampSerializer : KSerializer<Timestamp?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("firestore.Timestamp", PrimitiveKind.STRING).nullable
    override fun serialize(encoder: Encoder, value: Timestamp?) { firebaseEncoder(encoder).value = value }
    override fun deserialize(decoder: Decoder): Timestamp? = when (val value = firebaseDecoder(decoder).value) {
        null, is Timestamp -> value
        else -> mismatch("a timestamp", value)
    }
}
