/*
 * Runs MainActivity on the app's mock services and checks what those mocks put on screen. Each
 * test calls initMocks with its flags and then start, which launches the activity and keeps a
 * handle on it. close ends the scenario after each test. awaitShown waits on substring matches
 * while running the main looper. map walks the view tree to reach the GoogleMap and its markers.
 */
package bike.x.mocks

import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import bike.x.AppTest
import bike.x.shared.di.initMocks
import bike.x.ui.main.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** The app started on its own mocks: initMocks after the Application started Koin, then MainActivity. */
@OptIn(ExperimentalAnimationApi::class)
class MocksTest : AppTest() {
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity

    private fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    @After
    fun close() = scenario.close()

    /**
     * substring = true, so "69m" also matches a longer label that contains it.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun awaitShown(vararg texts: String) = texts.forEach { text ->
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); shows(text) }
    }

    private fun map(): GoogleMap {
        // Depth-first search from the given view, returning the first MapView found or null.
        fun find(view: View): MapView? = view as? MapView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var map: GoogleMap? = null
        find(activity.window.decorView)!!.getMapAsync { map = it }
        // The looper runs only once, unlike in Ui.map, so the map callback must have fired by then
        // or map!! throws.
        ShadowLooper.idleMainLooper()
        return map!!
    }

    @Test
    fun theMockRiderRidesOnTheMockJourneysReservationsSpotsAndBikes() {
        // Must come before start, so the activity is created on the mocks with these flags.
        initMocks(isLoggedIn = true)
        start()
        // Journey 1001's lock is locked in the mock: an active ride, paused.
        awaitShown("1001", "1002", "Paused", "2 active rides", "Spot 2 With 1 beacon", "Spot 3 With 2 beacons")
        // Going back from the start screen leads to the map's spot prompt checked next.
        activity.onBackPressedDispatcher.onBackPressed()
        awaitShown("Select a parking spot on the map")
        val map = map()
        // The mock spots' markers are identified by their tags, in this order.
        assertEquals(listOf("foo", "bar", "baz"), map.markers.map { it.tag })
        // Opens the card of the spot tagged "bar".
        map.performMarkerClick(map.markers.first { it.tag == "bar" })
        // 69 m from the mock location; its six mock bikes less the one mock reservation there.
        awaitShown("Wassenaar weg", "69m", "Available bikes: 5")
    }

    @Test
    fun thePermissionFlagsDecideWhatIsAskedFor() {
        // Location is not granted in the mock, so only the location card is asked for.
        initMocks(isLoggedIn = true, isLocationGranted = false)
        start()
        awaitShown("Allow the permission below to start riding.", "Allow location")
        // With location missing, neither the Bluetooth card nor the paused ride shows.
        assertFalse(shows("Allow Bluetooth"))
        assertFalse(shows("Paused"))
    }
}
