/*
 * Launches MainActivity with a signed-in user in different states and waits for
 * HomeRoutingNavigator, taken from Koin, to reach the expected RoutingState. Permissions are
 * granted or withheld on Robolectric's shadow Application before launch. The last test changes
 * them mid-run and replays a resume so the activity checks them again. routesTo counts a state as
 * reached only once previousRoutingState is set, so the starting value alone never passes.
 */
package bike.x.rules

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bike.x.AppTest
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/** HomeViewModel's first-screen rules, from MainActivity as the app starts (StartTest covers "nobody signed in"). */
@OptIn(ExperimentalAnimationApi::class)
class HomeRoutingTest : AppTest() {
    /**
     * An empty rule: ActivityScenario launches the activity, not the rule. Order 1 places it
     * inside any rules that have a lower order.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * The four runtime permissions that launch(true) grants together.
     */
    private val permissions = arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<Application>())
    private val navigator get() = GlobalContext.get().get<HomeRoutingNavigator>()

    private fun launch(granted: Boolean): ActivityScenario<MainActivity> {
        if (granted) app.grantPermissions(*permissions)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** Waits for [state], then checks that the routing settles there. */
    private fun routesTo(state: RoutingState) {
        // Requiring a previous state skips the navigator's starting value, so a match before any
        // routing does not count.
        compose.waitUntil(10_000) { navigator.previousRoutingState.value != null && navigator.routingState.value == state }
        // Waiting for idle and then asserting again catches routing that only passes through the
        // state and moves on.
        compose.waitForIdle()
        assertEquals(state, navigator.routingState.value)
    }

    /** As if the user came back from the system settings: the activity resumes and permissions are checked again. */
    private fun ActivityScenario<MainActivity>.resume() {
        // Stepping down to STARTED pauses the activity, and RESUMED then runs onResume again.
        moveToState(Lifecycle.State.STARTED)
        moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun anUnverifiedEmailGoesToSelectAccountBeforePermissions() {
        // Unverified and without permissions: SelectAccount must come before Permissions.
        signIn("unverified@x.bike", verified = false)
        launch(granted = false).use { routesTo(RoutingState.SelectAccount) }
    }

    @Test
    fun missingPermissionsGoToPermissions() {
        signIn("permissions@x.bike")
        launch(granted = false).use { routesTo(RoutingState.Permissions) }
    }

    @Test
    fun signedInWithPermissionsGoesToTheMap() {
        signIn("map@x.bike")
        launch(granted = true).use { routesTo(RoutingState.Root) }
    }

    @Test
    fun anActiveJourneyGoesToTheJourney() {
        // The journey exists before launch, so routing goes to the journey rather than the map.
        startJourney(signIn("journey@x.bike"), "bike1")
        launch(granted = true).use { routesTo(RoutingState.ActiveJourney) }
    }

    @Test
    fun afterPermissionsTheUserReturnsToThePreviousScreen() {
        signIn("back@x.bike")
        launch(granted = true).use { scenario ->
            routesTo(RoutingState.Root)
            // Profile becomes the screen to return to once permissions are back.
            navigator.navigate(RoutingState.Profile)
            // Revoking a single permission is enough to force Permissions on the next resume.
            app.denyPermissions(BLUETOOTH_SCAN)
            scenario.resume()
            routesTo(RoutingState.Permissions)
            app.grantPermissions(BLUETOOTH_SCAN)
            scenario.resume()
            // Granting it again returns to Profile, not to Root.
            routesTo(RoutingState.Profile)
        }
    }
}
