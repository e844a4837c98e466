package bike.x.shared.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Emits one empty list, and each read of the getter builds a new flow.
 */
class BeaconsServiceImpl : BeaconsService {
    override val foundBeacons: Flow<List<String>> get() = flowOf(emptyList())
}
