/*
 * Exposes parking spots from Firestore as flows by wrapping snapshot streams in the decoding flows
 * and mapping the results to ParkingSpot models. Koin injects the dependencies, and init reads
 * them, so they resolve at construction. There are four kinds of flow: public spots, the signed-in
 * user's spots, single spots looked up by reference or id, and a pool's spots.
 */
package bike.x.shared.service

import bike.x.shared.models.AppVariant
import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.ParkingSpotData
import bike.x.shared.util.queryDocumentByState
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ParkingSpotsServiceImpl : KoinComponent, ParkingSpotsService {

    private val userAuthService: UserAuthService by inject()
    private val firestoreService: FirestoreService by inject()
    private val appVariant: AppVariant by inject()

    override val parkingSpots: Flow<List<ParkingSpot>>
    override val hasParkingSpots: Flow<Boolean>

    internal val publicParkingSpots: Flow<List<ParkingSpot>>

    init {
        // Both filters must match, so only spots that are public and belong to the app variant's
        // merchant are kept; the query is further narrowed to active documents.
        val query = FirestoreService.Category.ParkingSpots().query()
            .where(FirestoreService.Field.PUBLIC.value, true)
            .where(FirestoreService.Field.MERCHANT.value, appVariant.merchant)
        publicParkingSpots = PublicParkingSpotCollectionFlow(
            query.queryDocumentByState(DocumentState.ACTIVE).snapshots
                .catch { debug("Failed to fetch collection snapshot $it") },
            firestoreService
        ).mapLatest { list -> list.map { ParkingSpot(it) } }

        // flatMapLatest drops the previous user's spot flow whenever the auth state changes, and
        // any state other than logged in yields an empty list.
        parkingSpots = userAuthService.authUserState.flatMapLatest {
            if (it is AuthUserState.LoggedIn) {
                it.user.parkingSpots
            } else {
                flowOf(emptyList())
            }
        }

        // This is false while logged out, because the list is then empty.
        hasParkingSpots = parkingSpots.mapLatest { it.isNotEmpty() }
    }

    override fun parkingSpotByRef(parkingSpotRef: DocumentReference): Flow<ParkingSpot?> {
        // The reference is rebuilt from its path against the default Firestore instance before it
        // is listened to.
        val reference = Firebase.firestore.document(parkingSpotRef.path)
        // This try only guards building the flow. Errors raised while listening are logged by the
        // inner catch, which ends the flow without emitting anything further.
        val flow: Flow<ParkingSpotData?> = try {
            ParkingSpotDocumentFlow(
                reference.snapshots.catch { debug("Failed to fetch document snapshot $it") },
                firestoreService
            )
        } catch (e: Exception) {
            debug("Failed to fetch document ${reference.path}")
            flowOf(null)
        }
        return flow.mapLatest { it?.let { data -> ParkingSpot(data) } }
    }

    override fun parkingSpot(parkingSpotId: String): Flow<ParkingSpot> {
        // filterNotNull hides snapshots that failed to decode, so callers only receive spots that
        // decoded.
        return parkingSpotByRef(
            Firebase.firestore.collection(FirestoreService.Collection.PARKING_SPOTS.path).document(parkingSpotId)
        ).filterNotNull()
    }

    /**
     * Only active documents in the pool's category are listened to, and each emitted list replaces
     * the previous one.
     */
    override fun parkingSpotsAtPool(poolId: String): Flow<List<ParkingSpot>> {
        val query = FirestoreService.Category.ParkingSpots(poolId)
            .query()
        return ParkingSpotCollectionFlow(
            query.queryDocumentByState(DocumentState.ACTIVE).snapshots
                .catch { debug("Failed to fetch collection snapshot $it") },
            firestoreService
        ).mapLatest { list -> list.map { ParkingSpot(it) } }
    }

}
