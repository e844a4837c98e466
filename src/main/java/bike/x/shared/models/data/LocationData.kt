/*
 * Serializable location record with an arrival radius, optional beacon ids and a Firestore
 * GeoPoint, stored under the key "geopoint".
 */
package bike.x.shared.models.data

import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.FirebaseGeoPointSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationData(
    val arrivalRadius: Long,
    val beaconIds: List<String>? = null,
    @SerialName("geopoint") @Serializable(
        with = FirebaseGeoPointSerializer::class
    ) val geoPoint: GeoPoint,
)
