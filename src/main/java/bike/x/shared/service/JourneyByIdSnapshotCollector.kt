/*
 * Decodes each document snapshot into JourneyData, copies the snapshot's ID into documentID and
 * forwards the result downstream. Any decoding exception is logged with the document path and
 * forwarded as null instead of ending the flow.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData

import com.splendo.kaluga.logging.debug

import dev.gitlive.firebase.firestore.DocumentSnapshot

import kotlinx.coroutines.flow.FlowCollector

class JourneyByIdSnapshotCollector(
    private val collector: FlowCollector<JourneyData?>,
    private val service: FirestoreService,
) : FlowCollector<DocumentSnapshot> {
    override suspend fun emit(value: DocumentSnapshot) {
        collector.emit(
            try {
                value.data<JourneyData>().also {
                    it.documentID = value.id
                }
            } catch (e: Exception) {
                debug("Failed to decode ${value.reference.path} $e")
                null
            }
        )
    }
}
