/*
 * Exposes pools as flows of Pool objects built from PoolData documents read through an injected
 * FirestoreService. One lookup follows a given document reference's path, and the other queries
 * the pools category for documents whose parking-spot field references the given spot and are in
 * the active state.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Pool
import bike.x.shared.models.data.PoolData
import bike.x.shared.util.queryDocumentByState
import bike.x.shared.util.safeInject
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class PoolsServiceImpl : PoolsService, KoinComponent {

    private val firestoreService : FirestoreService by safeInject()

    override fun poolByRef(poolRef: DocumentReference): Flow<Pool?> {
        // mapLatest wraps each snapshot as it arrives, and a missing document is passed on as null
        // rather than dropped.
        return firestoreService.fetchDocumentSnapshot<PoolData>(poolRef.path).mapLatest { poolData ->
            poolData?.let{
                Pool(poolData)
            }
        }
    }
    override fun poolAtParkingSpot(parkingSpotId: String): Flow<Pool?> {
        // The parking-spot field is compared against a document reference built from the spot id,
        // not against the raw id string.
        val query =
            FirestoreService.Category.Pools.query().where(
                FirestoreService.Field.PARKING_SPOT.value,
                equalTo = Firebase.firestore.collection(FirestoreService.Collection.PARKING_SPOTS.path)
                    .document(parkingSpotId)
            )
        // Only the first matching pool is kept, and filterNotNull drops emissions with no match,
        // so this flow never emits null despite its declared type.
        return firestoreService.fetchCollectionSnapshot<PoolData>(
            query.queryDocumentByState(DocumentState.ACTIVE)
        ).mapLatest { poolDatas ->
            poolDatas.map { poolData -> Pool(poolData) }.firstOrNull()
        }.filterNotNull()
    }
}
