/*
 * Wraps a bike record and exposes its lock as a flow resolved through the injected LocksService.
 * Connect, unlock, lock and disconnect each act on the first lock the flow emits, and throw
 * NoLockException when that value is null.
 */
package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.service.LocksService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class Bike(var data: BikeData) : KoinComponent {
    private val locksService: LocksService = get()

    /**
     * Throws at construction if the record has no document ID. uid, status, type and lock are read
     * once here, so assigning a new data later leaves them unchanged.
     */
    val uid: String = data.documentID!!
    val status: String? = data.status
    val type = BikeType(data.type)
    /**
     * With no lock reference, the flow emits a single null, so every lock operation below throws.
     */
    val lock: Flow<Lock?> = this.data.lock?.let(locksService::lockByRef) ?: flowOf(null)
    val lockId: Flow<String?> = lock.mapLatest { it?.deviceId }

    suspend fun connect(){
        lock.firstOrNull()?.connect() ?: throw NoLockException()
    }

    suspend fun unlock(){
        lock.firstOrNull()?.unlock() ?: throw NoLockException()
    }

    suspend fun lock(): Boolean = lock.firstOrNull()?.lock() ?: throw NoLockException()

    suspend fun disconnect(){
        lock.firstOrNull()?.disconnect() ?: throw NoLockException()
    }


    override fun toString(): String = "${super.toString()} (id: $uid type: $type status: $status parkingSpot: ${data.parkingSpot?.path})"

    class NoLockException : Exception()
}
