/*
 * Turns each query snapshot's document changes into one ActiveToRemovedDocuments: journeys added
 * or modified since the previous snapshot on one side, removed ones on the other.
 * JourneyChangesFlow creates one per collection. Both sides are decoded as in the other journey
 * collectors: the id is stamped from the snapshot, and missing or undecodable documents are logged
 * and dropped.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class JourneyChangesCollector(
    private val collector: FlowCollector<FirestoreService.ActiveToRemovedDocuments<JourneyData>>,
    private val service: FirestoreService
) :
    FlowCollector<QuerySnapshot> {
    /**
     * Works on documentChanges only, so each emission holds just what changed since the previous
     * snapshot; one pair is emitted even when both lists are empty.
     */
    override suspend fun emit(value: QuerySnapshot) {
        // Split the changed documents into those still present and those removed
        val activeDocuments = value.documentChanges.mapNotNull {
            // Added and modified changes both count as active.
            if (it.type != com.google.firebase.firestore.DocumentChange.Type.REMOVED) it.document else null
        }
        // Example: the changes added A, modified B and removed C give active [A, B] and removed
        // [C], kept in change order.
        val active = activeDocuments.mapNotNull {
            if (it.exists) {
                try {
                    val decoded: JourneyData = it.data<JourneyData>()
                    // The ID comes from the snapshot, so any value decoded into documentID is
                    // overwritten.
                    decoded.documentID = it.id
                    decoded
                } catch (e: Exception) {
                    // Only decoding sits inside the try; the emit at the end is outside it, so a
                    // downstream failure still reaches the caller.
                    debug("Failed to decode ${it.reference.path} $e")
                    null
                }
            } else {
                debug("Document ${it.id} doesn't exists anymore")
                null
            }
        }
        val removedDocuments = value.documentChanges.mapNotNull {
            if (it.type == com.google.firebase.firestore.DocumentChange.Type.REMOVED) it.document else null
        }
        // Removed entries are decoded like active ones; missing or undecodable documents are
        // logged and left out of either list.
        val removed = removedDocuments.mapNotNull {
            if (it.exists) {
                try {
                    val decoded: JourneyData = it.data<JourneyData>()
                    decoded.documentID = it.id
                    decoded
                } catch (e: Exception) {
                    debug("Failed to decode ${it.reference.path} $e")
                    null
                }
            } else {
                debug("Document ${it.id} doesn't exists anymore")
                null
            }
        }
        // On a listener's first snapshot, Firestore reports every matching document as added, so
        // at that point this active list is the full result set.
        collector.emit(FirestoreService.ActiveToRemovedDocuments(active, removed))
    }
}
