/*
 * A cold flow that turns a snapshot flow into decoded reservation lists through
 * ParkingSpotReservationsCollector.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ReservationData
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@OptIn(ExperimentalStdlibApi::class)
internal class ParkingSpotReservationsFlow(
    private val upstream: Flow<QuerySnapshot>,
    private val firestoreService: FirestoreService,
) : Flow<List<ReservationData>> {

    /**
     * Suspends while upstream keeps emitting; upstream errors and cancellation reach the caller
     * unchanged, since nothing here catches them.
     */
    override suspend fun collect(collector: FlowCollector<List<ReservationData>>) {
        // Each collect subscribes to upstream again with a new collector, so subscribers decode
        // snapshots independently.
        upstream.collect(ParkingSpotReservationsCollector(collector, firestoreService))
    }
}
