/*
 * Turns a stream of Firestore document snapshots into a stream of decoded journeys by wrapping
 * each collector in a JourneyByIdSnapshotCollector, so snapshots that fail to decode arrive as
 * null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.JourneyData

import dev.gitlive.firebase.firestore.DocumentSnapshot

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@OptIn(InternalCoroutinesApi::class)
class JourneyByIdFlow(
    private val flow: Flow<DocumentSnapshot>,
    private val service: FirestoreService,
) : Flow<JourneyData?> {
    override suspend fun collect(collector: FlowCollector<JourneyData?>) =
        flow.collect(JourneyByIdSnapshotCollector(collector, service))
}
