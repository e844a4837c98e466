/*
 * Location source started in a caller's coroutine scope, stopped explicitly, publishing a nullable
 * current location.
 */
package bike.x.shared.service

import com.splendo.kaluga.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface LocationService {
    fun start(scope: CoroutineScope)
    fun stop()
    val currentLocation: Flow<Location?>
}
