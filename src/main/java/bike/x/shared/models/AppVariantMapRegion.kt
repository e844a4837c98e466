/*
 * Gives each branded variant the map center and zoom level to open with, published to Java as
 * AppVariantKt.
 */
@file:JvmName("AppVariantKt")

package bike.x.shared.models

import bike.x.shared.models.map.MapRegion
import dev.gitlive.firebase.firestore.geoPointWith

val AppVariant.mapRegion: MapRegion
    get() = when (this) {
        AppVariant.ARRIVA -> MapRegion(geoPointWith(52.048697, 5.091541), 13.0)
        AppVariant.BIKEAWAY -> MapRegion(geoPointWith(51.33084, 3.29787), 13.4)
        AppVariant.CLICKRENT -> MapRegion(geoPointWith(52.66315421805332,4.8250502517742095), 13.4)
        AppVariant.EBIKEPRO -> MapRegion(geoPointWith(48.858312, 2.337489), 12.0)
        AppVariant.NORDSEERAD -> MapRegion(geoPointWith(53.540463, 8.167235), 10.0)
        AppVariant.SIGHTSEEINGBIKE -> MapRegion(geoPointWith(51.735127, 4.9611), 7.0)
        AppVariant.VANDAM -> MapRegion(geoPointWith(52.261835, 4.493498), 13.0)
        AppVariant.VELUWEDEELFIETS -> MapRegion(geoPointWith(52.085837236437825, 5.83696644273938), 13.0)
        AppVariant.WINDMILLBIKE -> MapRegion(geoPointWith(51.884362, 4.637244), 13.0)
        // TSHBIKE opens at zoom 4.5 and SIGHTSEEINGBIKE at 7.0, far wider than the 13.0 used by
        // most variants.
        AppVariant.TSHBIKE -> MapRegion(geoPointWith(48.802407, 7.698148), 4.5)
        // HATUA, HELLOBIKE and XBIKE have no branch and fall through to the else default; a newly
        // added variant would also land there without any compiler error.
        AppVariant.AZWEIO_COMPANION -> MapRegion(geoPointWith(53.0614518, 9.081364), 13.0)
        else -> MapRegion(geoPointWith(52.338, 4.873), 13.0)
    }
