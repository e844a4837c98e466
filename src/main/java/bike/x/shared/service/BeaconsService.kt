/*
 * Exposes the found beacons as a flow of string lists.
 */
package bike.x.shared.service

import kotlinx.coroutines.flow.Flow

interface BeaconsService {
    val foundBeacons: Flow<List<String>>
}
