/*
 * Each collect of this flow collects the source snapshot flow through a
 * FetchCollectionSnapshotCollector, which emits one decoded List<T> per snapshot to the given
 * collector.
 */
package bike.x.shared.service

import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.DeserializationStrategy

internal class FetchCollectionSnapshotFlow<T : Any>(
    private val sourceFlow: Flow<QuerySnapshot>,
    private val service: FirestoreService,
    private val strategy: DeserializationStrategy<T>
) : Flow<List<T>> {

    override suspend fun collect(collector: FlowCollector<List<T>>) {
        sourceFlow.collect(FetchCollectionSnapshotCollector(collector, service, strategy))
    }
}
