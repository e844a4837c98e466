/*
 * Behaves exactly like FetchDocumentSnapshotFlow: each collection re-collects upstream through
 * FetchDocumentSnapshotCollector and emits one decoded value or null per snapshot.
 */
package bike.x.shared.service

import dev.gitlive.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer

class MapDocumentSnapshotFlow<T : Any>(
    private val upstream: Flow<DocumentSnapshot>,
    private val service: FirestoreService,
    private val serializer: KSerializer<T>,
) : Flow<T?> {
    override suspend fun collect(collector: FlowCollector<T?>) =
        upstream.collect(FetchDocumentSnapshotCollector(collector, service, serializer,))
}
