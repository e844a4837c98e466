/*
 * Exposes a snapshot flow as a flow of nullable ReservationData. Every collection of it collects
 * the source again through a new ReservationByIdCollector.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ReservationData
import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ReservationByIdFlow(
    private val source: Flow<DocumentSnapshot>,
    private val service: FirestoreService
) : Flow<ReservationData?> {
    override suspend fun collect(collector: FlowCollector<ReservationData?>) {
        source.collect(ReservationByIdCollector(collector, service))
    }
}
