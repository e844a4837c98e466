/*
 * Supplies map regions: a fixed default region and one computed on demand around the user.
 */
package bike.x.shared.service

import bike.x.shared.models.map.MapRegion

interface MapService {
    val defaultMapRegion: MapRegion

    /**
     * The region around the user and the nearest parking spots, or the default region while the
     * user's location is unknown.
     */
    suspend fun adjustedZoomAndCenter(): MapRegion
}
