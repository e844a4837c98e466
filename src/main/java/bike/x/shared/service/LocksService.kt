/*
 * Declares lookups that stream a Lock, or null, by device id or by Firestore document reference.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Lock
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface LocksService {
    fun lockByDeviceId(deviceId: String): Flow<Lock?>
    fun lockByRef(lockRef: DocumentReference): Flow<Lock?>
}
