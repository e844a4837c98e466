/*
 * Streams a possibly null Pool, found either by parking spot id or by Firestore document
 * reference.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Pool

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow

interface PoolsService {

    fun poolAtParkingSpot(parkingSpotId: String): Flow<Pool?>

    fun poolByRef(poolRef: DocumentReference): Flow<Pool?>
}
