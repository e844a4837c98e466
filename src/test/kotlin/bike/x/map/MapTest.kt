/*
 * Runs MainActivity over a map with two seeded spots and checks the markers, the camera, and the
 * taps that open a spot. Seeding happens when the test class is constructed, before the compose
 * rule launches the activity. The device position, reservations and a journey are then changed
 * under the running app. Each change is followed by a wait on the map or the screen.
 */
package bike.x.map

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import bike.x.AppTest
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.ui.main.MainActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.GeoPoint
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalAnimationApi::class)
class MapTest : AppTest() {
    /**
     * Station has two standard bikes and Castle one e-bike. uid is kept for the reservation and
     * the journey seeded later.
     */
    private val uid = Seed.signedInWith(
        Seed.Spot("station", "Station", GeoPoint(51.595, 4.780), listOf("standard", "standard")),
        Seed.Spot("castle", "Castle", GeoPoint(51.590, 4.776), listOf("e-bike")),
    )

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()
    private val ui = Ui(compose)

    @Test
    fun storedSpotsShowAsMarkersTheLocationButtonCentresAndAMarkerOrBannerTapOpensItsSpot() {
        val map = ui.map()
        ui.until { map.markers.size == 2 }
        ui.waitFor("Select a parking spot on the map")
        assertEquals(setOf("station" to LatLng(51.595, 4.780), "castle" to LatLng(51.590, 4.776)), map.markers.map { it.tag to it.position }.toSet())
        // Until a position arrives, the camera sits at the default region.
        assertEquals(LatLng(51.735127, 4.9611) to 7f, map.cameraPosition.let { it.target to it.zoom })

        // Halfway between the two spots: the map fits the user and both spots, centred on the user; after a pan the
        // toolbar's location button brings it back.
        val user = LatLng(51.5925, 4.778)
        Seed.deviceAt(GeoPoint(user.latitude, user.longitude))
        // Halfway between the spots, the camera centres on the user and zooms past 14 to fit both.
        ui.until { map.cameraPosition.target.near(user) && map.cameraPosition.zoom > 14f }
        // Camera moves run on the UI thread; this pan takes the target away from the user.
        compose.runOnUiThread { map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(52.0, 5.0), 12f)) }
        ui.until { !map.cameraPosition.target.near(user) }
        compose.onAllNodes(toolbarButton).onLast().performClick() // the location button
        ui.until { map.cameraPosition.target.near(user) }

        // An active reservation at Castle makes the banner list it.
        Seed.reservations(uid, "castle", listOf(true))
        ui.waitFor("1 active reservation")
        compose.onNodeWithText("1 active reservation").performClick() // the banner's row opens its spot
        ui.until { ui.home.routingState.value == RoutingState.ParkingSpot("castle") }

        // Marker clicks must also run on the UI thread.
        compose.runOnUiThread { map.performMarkerClick(map.markers.first { it.tag == "station" }) }
        ui.waitFor("Station street 1, Breda")
        assertEquals(RoutingState.ParkingSpot("station"), ui.home.routingState.value)
        // The camera moves exactly onto the tapped spot.
        ui.until { map.cameraPosition.target == LatLng(51.595, 4.780) }

        Seed.activeJourney(uid, "station")
        // An active journey appears in the banner as a ride.
        ui.waitFor("1 active ride")
    }

    /**
     * Toolbar icons are buttons that carry a content description, which sets them apart from other
     * buttons.
     */
    private val toolbarButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)
    /**
     * Equal within 1e-9 degrees on both axes.
     */
    private fun LatLng.near(other: LatLng) = abs(latitude - other.latitude) < 1e-9 && abs(longitude - other.longitude) < 1e-9
}
