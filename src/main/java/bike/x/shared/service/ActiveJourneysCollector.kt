/*
 * Turns Firestore query snapshots into lists of JourneyData for the downstream collector it wraps.
 * ActiveJourneysFlow creates one per collection, and emit runs once per snapshot in the collecting
 * coroutine, decoding each document and stamping it with the snapshot's id.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class ActiveJourneysCollector(
    private val collector: FlowCollector<List<JourneyData>>,
    private val service: FirestoreService
) :
    FlowCollector<QuerySnapshot> {
    /**
     * Emits exactly one list per snapshot, in snapshot document order. Missing or undecodable
     * documents are logged and dropped instead of failing the flow, so the list may be empty.
     */
    override suspend fun emit(value: QuerySnapshot) {
        collector.emit(value.documents.mapNotNull {
            if (it.exists) {
                try {
                    val decoded: JourneyData = it.data<JourneyData>()
                    // Overwrites any documentID that came out of decoding, so the snapshot's id
                    // always wins.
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
        })
    }
}
