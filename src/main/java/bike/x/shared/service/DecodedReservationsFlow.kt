package bike.x.shared.service

import bike.x.shared.models.data.ReservationData
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each query snapshot emitted by [upstream] to the list of [ReservationData] it holds.
 * @property upstream Flow<QuerySnapshot>
 * @property firestoreService FirestoreService
 */
@OptIn(ExperimentalStdlibApi::class)
internal class DecodedReservationsFlow(
    private val upstream: Flow<QuerySnapshot>,
    private val firestoreService: FirestoreService,
) : Flow<List<ReservationData>> {

    override suspend fun collect(collector: FlowCollector<List<ReservationData>>) {
        // Every collect call subscribes to upstream again with a fresh collector, so each
        // subscriber receives its own decoded list per snapshot.
        upstream.collect(DecodedReservationsCollector(collector, firestoreService))
    }
}

internal fun Flow<QuerySnapshot>.activeReservationsFlow(firestoreService: FirestoreService): Flow<List<ReservationData>> =
    DecodedReservationsFlow(this, firestoreService)
