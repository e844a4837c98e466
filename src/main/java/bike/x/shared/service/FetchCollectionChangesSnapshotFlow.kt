/*
 * Wraps a flow of query snapshots. Collecting it collects the source and maps each snapshot to
 * decoded active and removed documents through FetchCollectionChangesSnapshotCollector.
 */
package bike.x.shared.service

import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.DeserializationStrategy

internal class FetchCollectionChangesSnapshotFlow<T : Any>(
    private val sourceFlow: Flow<QuerySnapshot>,
    private val service: FirestoreService,
    private val strategy: DeserializationStrategy<T>
) : Flow<FirestoreService.ActiveToRemovedDocuments<T>> {

    override suspend fun collect(collector: FlowCollector<FirestoreService.ActiveToRemovedDocuments<T>>) {
        sourceFlow.collect(FetchCollectionChangesSnapshotCollector(collector, service, strategy))
    }
}
