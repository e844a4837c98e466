/*
 * Streams a lock's keys live from that lock's Keys collection and deactivates chosen keys in one
 * batched write. Each snapshot's LockKeyData entries become LockKey objects. Deactivation writes
 * each key's data with active cleared, stamps server and device deactivation times and an update
 * time, then commits all changes together.
 */
package bike.x.shared.service

import bike.x.shared.models.data.LockKey
import bike.x.shared.models.data.LockKeyData
import bike.x.shared.util.safeInject
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.timestampNow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class KeysServiceImpl : KeysService, KoinComponent {

    private val firestoreService: FirestoreService by safeInject()

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun keysForLock(lockId: String): Flow<List<LockKey>> =
        firestoreService.fetchCollectionSnapshot<LockKeyData>(FirestoreService.Category.Keys(lockId))
            .mapLatest { keys -> keys.map { LockKey(it) } }

    override suspend fun deactivateKeys(lockId: String, keys: List<LockKey>) {
        firestoreService.batch {
            keys.forEach { key ->
                val category = FirestoreService.Category.Keys(lockId)
                val document = key.data.copy()
                // A key with no documentID throws here, before commit is reached.
                val reference = category.document(document.documentID!!)
                document.active = false
                // Store the document as inactive, then stamp the deactivation and update times
                batch.update(reference, document, encodeDefaults = false)
                batch.update(
                    reference,
                    FirestoreService.Field.DEACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp()
                )
                batch.update(
                    reference,
                    FirestoreService.Field.DEACTIVATION_TIMESTAMP_LOCAL.value to timestampNow()
                )
                batch.update(
                    reference,
                    FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp()
                )
            }
            // Runs once after every key's updates are queued; an empty list commits an empty
            // batch.
            commit()
        }
    }
}
