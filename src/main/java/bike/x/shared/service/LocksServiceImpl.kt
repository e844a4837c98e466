/*
 * Streams Lock models from Firestore, found either by a document reference or by matching a device
 * id against the UID field of active lock documents. Both lookups go through the injected
 * FirestoreService and wrap each emitted LockData in a Lock, emitting null when nothing matches.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockData
import bike.x.shared.util.safeInject

import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.where

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent

class LocksServiceImpl : LocksService, KoinComponent {

    private val firestoreService: FirestoreService by safeInject()

    /**
     * A missing document emits null instead of failing the flow.
     */
    override fun lockByRef(lockRef: DocumentReference): Flow<Lock?> = firestoreService
        .fetchDocumentSnapshot<LockData>(lockRef.path)
        .mapLatest { lockData ->
            lockData?.let {
                Lock(data = lockData)
            }
        }

    /**
     * The device id is lowercased before querying, so "AB12" looks for "ab12". When several
     * documents match, only the first in each snapshot is used.
     */
    override fun lockByDeviceId(deviceId: String): Flow<Lock?> = firestoreService
        .fetchCollectionSnapshot<LockData>(FirestoreService.Category.Locks, DocumentState.ACTIVE) {
            where(FirestoreService.Field.UID.value, deviceId.lowercase())
        }
        .mapLatest { it.firstOrNull()?.let { lockData -> Lock(data = lockData) } }
}
