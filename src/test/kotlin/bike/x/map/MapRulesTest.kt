/*
 * Exercises the map rules on the app's own Koin services, without an activity. It covers region
 * framing and distance labels, the default and fitted map regions, whether the user is inside a
 * spot, which spots and marker counts show, and how map taps change routing. Flows are collected
 * in a MainScope that is cancelled after each test. Results are polled until they settle, since
 * the services update asynchronously from Firestore and location.
 */
package bike.x.map

import bike.x.AppTest
import bike.x.shared.models.map.MapRegion
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.LocationService
import bike.x.shared.service.MapService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.util.asDistance
import bike.x.shared.util.findRegion
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.shared.viewModels.map.ParkingSpotMarkerViewModel
import com.google.firebase.firestore.GeoPoint
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext

class MapRulesTest : AppTest() {
    private val koin get() = GlobalContext.get()
    private val scope = MainScope()
    /**
     * Lazy, so collection starts only after a test has seeded its spots, and it runs in the test's
     * scope.
     */
    private val spots by lazy { koin.get<ParkingSpotsService>().parkingSpots.watched(scope) }

    /**
     * Cancelling the scope stops the collections, so they do not outlive the test.
     */
    @After
    fun stop() = scope.cancel()

    @Test
    fun aRegionFramesItsPointsWithPaddingAndZoomsOutOneStepPerDoubledSpread() {
        val a = GeoPoint(51.60, 4.80)
        // A single point gives no region.
        assertNull(listOf(a).findRegion())
        val near = listOf(a, GeoPoint(51.61, 4.82)).findRegion()!!
        val far = listOf(a, GeoPoint(51.62, 4.84)).findRegion()!!
        // Points 51.60/4.80 and 51.61/4.82 give their midpoint as the centre and spans of 1.5
        // times the spread, so 0.01 becomes 0.015 and 0.02 becomes 0.03.
        assertEquals(51.605, near.center.latitude, 1e-9)
        assertEquals(4.81, near.center.longitude, 1e-9)
        assertEquals(0.015, near.span.latitudeDelta, 1e-9)
        assertEquals(0.03, near.span.longitudeDelta, 1e-9)
        // Doubling the spread lowers the zoom by exactly one step.
        assertEquals(near.zoom - 1, far.zoom, 1e-3)
        // A negative distance shows as 0m; 999 stays in metres, while 1500 is shown in kilometres
        // with one decimal.
        assertEquals(listOf("0m", "999m", "1.5km"), listOf(-3, 999, 1500).map { it.asDistance() })
    }

    @Test
    fun theMapFitsTheUserAndTheTwoNearestSpotsAndASpotIsInRangeWithinItsRadius() {
        Seed.signedInWith(
            Seed.Spot("north", "North", GeoPoint(51.6020, 4.800)), Seed.Spot("east", "East", GeoPoint(51.600, 4.806)),
            Seed.Spot("far", "Far", GeoPoint(51.700, 4.900)),
        )
        val mapService = koin.get<MapService>()
        // Before any position is known, the region is this fixed default.
        assertEquals(MapRegion(GeoPoint(51.735127, 4.9611), 7.0), mapService.defaultMapRegion)
        koin.get<LocationService>().start(scope)
        val inside = koin.get<GeoParkingSpotService>().isInside("north").watched(scope)
        eventually({ spots.value }) { it?.size == 3 }

        // The user is at 51.600/4.800, North at 51.602/4.800 and East at 51.600/4.806. The box
        // spreads 0.002 in latitude and 0.006 in longitude, giving centre 51.601/4.803 and padded
        // spans of 0.003 and 0.009; Far is left out.
        Seed.deviceAt(GeoPoint(51.600, 4.800))
        val region = scope.async { mapService.adjustedZoomAndCenter() }
        eventually({ region.isCompleted }) { it }
        with(region.getCompleted()) {
            // Values are rounded to six decimals so the doubles compare exactly.
            assertEquals(listOf(51.601, 4.803, 0.003, 0.009), listOf(center.latitude, center.longitude, span.latitudeDelta, span.longitudeDelta).map { Math.round(it * 1e6) / 1e6 })
        }
        eventually({ inside.value }) { it == false } // 222 m from North, whose radius is 50 m

        Seed.deviceAt(GeoPoint(51.6017, 4.800)) // 33 m
        eventually({ inside.value }) { it == true }
    }

    @Test
    fun whenThePlanIsNoLongerOneOfThisAppItsSpotsLeaveTheMap() {
        Seed.signedInWith(Seed.Spot("station", "Station", GeoPoint(51.595, 4.780)))
        eventually({ spots.value }) { it?.size == 1 }
        // Changing the plan's type to one that is not this app's removes its spots from the list.
        runBlocking { Firebase.firestore.batch().update(Firebase.firestore.document("subscriptionPlans/plan1"), "type" to "tshbike").commit() }
        eventually({ spots.value }) { it?.isEmpty() == true }
    }

    @Test
    fun aMarkerShowsTheBikesNotReservedByTheUserNeverBelowZero() {
        // Two standard bikes at the station and no reservations, so the title starts at 2.
        val uid = Seed.signedInWith(Seed.Spot("station", "Station", GeoPoint(51.595, 4.780), listOf("standard", "standard")))
        val marker = ParkingSpotMarkerViewModel(eventually({ spots.value }) { !it.isNullOrEmpty() }!!.single())
        eventually({ marker.title.stateFlow.value }) { it == "2" }
        // One of the two reservations is active, which takes one bike.
        Seed.reservations(uid, "station", active = listOf(true, false))
        eventually({ marker.title.stateFlow.value }) { it == "1" }
        // With both reservations active, the count drops to 0.
        Seed.reservations(uid, "station", active = listOf(true, true))
        eventually({ marker.title.stateFlow.value }) { it == "0" }
    }

    @Test
    fun tappingTheMapLeavesAParkingSpotButNoOtherScreen() {
        val navigator = koin.get<HomeRoutingNavigator>()
        val map = MapViewModel(navigator).apply { didResume() }
        // A map tap while a spot is open goes back to Root.
        navigator.navigate(RoutingState.ParkingSpot("station"))
        map.onMapPressed()
        eventually({ navigator.routingState.value }) { it == RoutingState.Root }
        navigator.navigate(RoutingState.Profile)
        // On Profile a tap changes nothing, so selecting a spot afterwards records Profile as the
        // previous state.
        map.onMapPressed()
        map.onParkingSpotSelected("castle")
        eventually({ navigator.routingState.value }) { it == RoutingState.ParkingSpot("castle") }
        assertEquals(RoutingState.Profile, navigator.previousRoutingState.value)
    }
}
