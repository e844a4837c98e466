/*
 * Presents the public query snapshot flow as a flow of parking spot data lists. Every collect call
 * subscribes through a fresh PublicParkingSpotCollectionCollector, which does the decoding.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpotData
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PublicParkingSpotCollectionFlow(
    private val flow: Flow<QuerySnapshot>,
    private val service: FirestoreService
) :
    Flow<List<ParkingSpotData>> {
    override suspend fun collect(collector: FlowCollector<List<ParkingSpotData>>) {
        flow.collect(PublicParkingSpotCollectionCollector(collector, service))
    }

}
