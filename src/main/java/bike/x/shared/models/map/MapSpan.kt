/*
 * Map view extent in latitude and longitude deltas, derived from a zoom level or scaled by a
 * factor.
 */
package bike.x.shared.models.map

import kotlin.math.pow

data class MapSpan(val latitudeDelta: Double, val longitudeDelta: Double) {

    /**
     * Zoom 2 gives 90/4 = 22.5 by 180/4 = 45.
     */
    constructor(zoom: Double) : this(
        MAX_LATITUDE_DELTA / zoom.pow(2),
        MAX_LONGITUDE_DELTA / zoom.pow(2)
    )

    operator fun times(value: Double): MapSpan {
        return MapSpan(latitudeDelta * value, longitudeDelta * value)
    }
    private companion object {
        private const val MAX_LATITUDE_DELTA = 90.0
        private const val MAX_LONGITUDE_DELTA = 180.0
    }
}
