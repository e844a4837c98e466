/*
 * Turns Firestore bike documents into flows of Bike: one flow follows a single document, found by
 * id or reference, and one follows the active bikes at a parking spot. Both paths decode each
 * snapshot through decodeBikeData, which sets the document id and returns null when decoding
 * fails. Each decoded BikeData is then wrapped in Bike. A snapshot error is logged and ends the
 * flow without emitting anything more.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.BikeData
import bike.x.shared.util.queryDocumentByState
import bike.x.shared.util.safeInject
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class BikesServiceImpl : BikesService, KoinComponent {

    private val firestoreService: FirestoreService by safeInject()

    /**
     * Bikes is built with an empty parking-spot id only to reach its document lookup, so
     * FirestoreService.Category decides the resulting path.
     */
    override fun bikeById(bikeId: String): Flow<Bike?> =
        bikeByRef(bikeRef = FirestoreService.Category.Bikes("").document(bikeId))

    override fun bikeByRef(bikeRef: DocumentReference): Flow<Bike?> {
        // The reference is rebuilt from its path on Firebase.firestore, so snapshots always come
        // from that instance.
        val reference = Firebase.firestore.document(bikeRef.path)
        // The try covers only building the flow, and later failures reach catch. A document that
        // cannot be decoded emits null and the flow keeps running.
        val bikeDataFlow: Flow<BikeData?> = try {
            reference.snapshots
                .catch { error -> debug("Snapshot flow failed: $error") }
                .map { snapshot -> decodeBikeData(snapshot) }
        } catch (e: Exception) {
            debug("Failed to fetch document ${reference.path}")
            flowOf(null)
        }
        // A null BikeData stays null instead of becoming a Bike.
        return bikeDataFlow
            .mapLatest { bikeData ->
                bikeData?.let { Bike(it) }
            }
    }

    override fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>> {
        val category: FirestoreService.Category = FirestoreService.Category.Bikes(parkingSpotId)
        // Only ACTIVE documents are queried, and each query snapshot emits a complete list that
        // replaces the previous one.
        return category.query()
            .queryDocumentByState(DocumentState.ACTIVE)
            .snapshots
            .catch { error -> debug("Snapshot flow failed: $error") }
            .map { querySnapshot ->
                querySnapshot.documents.mapNotNull { snapshot ->
                    if (snapshot.exists) {
                        // mapNotNull drops documents that are missing and documents that cannot be
                        // decoded, so a bad document leaves the list shorter.
                        decodeBikeData(snapshot)
                    } else {
                        debug("Document ${snapshot.id} doesn't exists anymore")
                        null
                    }
                }
            }
            .mapLatest { bikes -> bikes.map { Bike(it) } }
    }

    // Decodes the snapshot and stamps its document id; undecodable documents yield null.
    private fun decodeBikeData(snapshot: DocumentSnapshot): BikeData? =
        try {
            // The id comes from the snapshot, not from the decoded fields.
            snapshot.data<BikeData>().also { bikeData ->
                bikeData.documentID = snapshot.id
            }
        } catch (e: Exception) {
            debug("Failed to decode ${snapshot.reference.path} $e")
            null
        }
}
