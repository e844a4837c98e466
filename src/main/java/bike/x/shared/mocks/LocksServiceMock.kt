/*
 * Both lookups pass their key, either the reference's id or the device id, to DummyLocks.makeLock
 * and emit its result once.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Lock
import bike.x.shared.service.LocksService

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class LocksServiceMock : LocksService {

    override fun lockByRef(lockRef: DocumentReference): Flow<Lock?> = flowOf(DummyLocks.makeLock(lockRef.id))

    override fun lockByDeviceId(deviceId: String): Flow<Lock?> = flowOf(DummyLocks.makeLock(deviceId))
}
