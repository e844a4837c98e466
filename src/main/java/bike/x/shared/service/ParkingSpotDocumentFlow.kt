/*
 * Presents a document snapshot flow as a flow of nullable parking spot data. Each collect call
 * routes the source through a fresh ParkingSpotDocumentCollector.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpotData
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ParkingSpotDocumentFlow(private val flow: Flow<DocumentSnapshot>, private val service: FirestoreService) :
    Flow<ParkingSpotData?> {
    override suspend fun collect(collector: FlowCollector<ParkingSpotData?>) {
        flow.collect(ParkingSpotDocumentCollector(collector, service))
    }

}
