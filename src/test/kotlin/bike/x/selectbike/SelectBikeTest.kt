/*
 * Drives the select-bike flow from start to finish on Robolectric. seed() writes a user,
 * subscription, plan, payment configuration, pool, spot, lock and bikes to Firestore and fakes a
 * GPS fix at the spot. openSpot() launches MainActivity and clicks the spot's only map marker, and
 * the tests then check Compose semantics and Firestore documents. Most waits call
 * ShadowLooper.idleMainLooper() inside waitUntil, so map, dialog and other main-looper work can
 * run. Each seed signs up a new account, so tests never share a uid, while the fixed documents are
 * overwritten each time.
 */
package bike.x.selectbike

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.inputmethod.InputMethodManager
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bike.x.AppTest
import bike.x.R
import bike.x.shared.models.data.*
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.ui.main.MainActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.WriteBatch
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** Select a bike at a parking spot and start a journey, from MainActivity, on the app's own Koin wiring. */
@OptIn(ExperimentalAnimationApi::class)
class SelectBikeTest : AppTest() {
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * The Application used for permission grants, the location fix and started-activity checks.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = Firebase.firestore
    /**
     * Set by seed(), so every test must seed before reading it.
     */
    private lateinit var uid: String

    /**
     * Applies every write in block as one batch and blocks until it commits.
     */
    private fun write(block: WriteBatch.() -> Unit) = runBlocking { db.batch().apply(block).commit() }

    /**
     * Permissions granted, the device at spot s1, a verified user signed in with a sightseeing plan (start 30 min for 1.00,
     * then 0.50 an hour, 10.00 a day) whose pool holds s1 with bikes 0042 and 0007; payment info only if [paid].
     */
    private fun seed(paid: Boolean, backToOne: Boolean = false) = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val email = "rider${System.nanoTime()}@x.bike" // accounts outlive a test
        uid = Firebase.auth.createUserWithEmailAndPassword(email, "secret1").user!!.uid
        // Marks the email verified, then reload() lets the current user reflect it.
        Firebase.auth.markEmailVerified(email)
        Firebase.auth.currentUser!!.reload()
        val pool = db.document("pools/p1"); val spot = db.document("parkingSpots/s1"); val plan = db.document("subscriptionPlans/plan1")
        val config = db.document("subscriptionPlans/plan1/paymentConfigurations/c1")
        // All documents commit together in one batch, so the app never reads a plan without its
        // pool or a spot without its bikes.
        write {
            set(db.document("users/$uid"), UserData(null, email, true, null, null, "en", listOf("sightseeingbike"), active = true))
            set(db.document("users/$uid/subscriptions/sub1"), SubscriptionData(client = "bike.x.sightseeing", subscriptionPlan = plan, active = true))
            set(plan, SubscriptionPlanData(null, merchant = "sightseeingbike", name = "Ride", pools = listOf(pool), reservationLifetime = 15,
                type = "sightseeingbike", valid = true, active = true))
            set(config, PaymentConfigurationData(null, "EUR", mapOf("standard" to PaymentData(10.0, PaymentDataType.DIRECT, false, 1.0, 1800, 0.5, 3600))))
            update(config, "active" to true)
            set(pool, PoolData(null, "Centre"))
            set(spot, ParkingSpotData(null, "Station", "Main st 1", backToOne, description = "By the station",
                location = LocationData(100, geoPoint = GeoPoint(52.37, 4.89)), merchant = "sightseeingbike", pool = pool, active = true))
            set(db.document("locks/l1"), LockData(null, "00:11:22:33:44:55", "axa", "L1"))
            // Both bikes share lock l1 and stand at s1 in pool p1; neither sets a type, unlike
            // bike 0099 in the e-bike test.
            listOf("0042", "0007").forEach { set(db.document("bikes/$it"), BikeData(null, db.document("locks/l1"), spot, pool = pool, active = true)) }
            // The payment info id joins uid and merchant; without this document the spot opens
            // payment setup first.
            if (paid) set(db.document("paymentInfos/${uid}_sightseeingbike"), PaymentInfoData(null, PaymentState.VALID))
        }
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A GPS fix at the spot's own coordinates places the device at s1.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.37; longitude = 4.89; time = System.currentTimeMillis()
        })
    }

    /** Starts the app and taps the spot's marker on the map. */
    private fun openSpot() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        var map: GoogleMap? = null
        // getMapAsync hands over the GoogleMap through a callback, so map stays null until that
        // callback has run.
        scenario.onActivity { it.findViewById<MapView>(R.id.map_fragment)!!.getMapAsync { found -> map = found } }
        // Idles the looper on each poll so map setup and marker placement can proceed.
        compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); map?.markers?.isNotEmpty() == true }
        // single() fails if more than the one seeded spot shows a marker.
        map!!.performMarkerClick(map!!.markers.single())
    }

    private fun waitFor(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitFor polls until a text appears and shown checks once. tap needs both the text and the
     * Button role, so a plain label with the same text is never clicked.
     */
    private fun tap(button: String) = compose.onNode(hasText(button) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()

    @Test
    fun withoutPaymentInfoTheSetupPageOpensThenTheTypedBikeShowsItsPricesAndSelectAndUnlockStartsAJourney() {
        seed(paid = false)
        openSpot()
        // Without payment info, the spot shows the payment setup page instead of bike selection.
        waitFor("Pay as you go: you only pay for the time you ride.")
        tap("Set up payment")
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below still
        // receives it.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); shadowOf(app).peekNextStartedActivity() != null }
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The URL carries the uid and the subscription's client.
        assertEquals("https://payment.x.bike/$uid?client=bike.x.sightseeing", browser.dataString)
        // No bike can be connected before payment is set up.
        assertFalse(shown("Connect to the bike"))

        // The payment page reports back only through Firestore.
        write { set(db.document("paymentInfos/${uid}_sightseeingbike"), PaymentInfoData(null, PaymentState.VALID)) }
        // Writing a VALID payment info alone switches the page to bike selection, with no further
        // taps.
        waitFor("Connect to the bike")
        // The bike number field is the only editable text node.
        compose.onNode(hasSetTextAction()).performTextInput("0042")
        // Waits on the day-rate text, then checks the other price texts at once.
        waitFor("Day rate after 18 hours")
        listOf("Standard bike", "First 30 minutes", "€1.00", "per hour", "€0.50", "€10.00").forEach { assertTrue(it, shown(it)) }
        tap("Connect")

        val journeys = db.collection("journeys").where("active", true)
        // first() reads a fresh snapshot on each poll, so the query is re-run until a journey
        // appears.
        compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); runBlocking { journeys.snapshots.first().documents.isNotEmpty() } }
        val journey = runBlocking { journeys.snapshots.first().documents.single().data<JourneyData>() }
        // The journey points at the typed bike, the user and the spot where it started.
        assertEquals(listOf("bikes/0042", "users/$uid", "parkingSpots/s1"), listOf(journey.bike.path, journey.user.path, journey.startParkingSpot.path))
        // Starting the journey clears the bike's parking spot.
        assertNull(runBlocking { db.document("bikes/0042").get().data<BikeData>().parkingSpot })
        compose.waitUntil(10_000) { GlobalContext.get().get<HomeRoutingNavigator>().routingState.value is HomeRoutingNavigator.RoutingState.ActiveJourney }
    }

    @Test
    fun aBikeOfATypeNoPlanOffersStartsNoJourneyAndCanBeSelectedAgain() {
        // With payment info present, the spot goes straight to bike selection.
        seed(paid = true)
        // The only payment configuration keys its prices under standard, and this bike's type is
        // e-bike.
        write { set(db.document("bikes/0099"), BikeData(null, db.document("locks/l1"), db.document("parkingSpots/s1"),
            pool = db.document("pools/p1"), type = "e-bike", active = true)) }
        openSpot()
        waitFor("Select a bike")
        tap("Select a bike")
        compose.onNode(hasSetTextAction()).performTextInput("0099")
        waitFor("E-bike")
        tap("Connect")
        ShadowLooper.idleMainLooper() // the press marks the selection pending
        // The failed selection ends with Connect enabled again and the e-bike still shown.
        compose.waitUntil(20_000) {
            ShadowLooper.idleMainLooper()
            shown("E-bike") && compose.onAllNodes(hasText("Connect") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        // The whole journeys collection must be empty, active or not.
        assertTrue(runBlocking { db.collection("journeys").snapshots.first().documents.isEmpty() })
    }

    @Test
    fun aBackToOneSpotWarnsBeforeTheKeyboardAndTypingIsFilteredToFourDigitsOfAnAvailableBike() {
        // backToOne makes the spot show a return warning before bike entry.
        seed(paid = true, backToOne = true)
        openSpot()
        waitFor("Select a bike")
        tap("Select a bike")
        // The warning is a platform AlertDialog, so it is found through Robolectric's shadow
        // rather than Compose semantics.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Return to this parking spot", shadowOf(alert).title)
        val keyboard = shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        // The keyboard stays hidden while the warning shows.
        assertFalse(keyboard.isSoftInputVisible)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog opens the soft keyboard.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); keyboard.isSoftInputVisible }

        val field = compose.onNode(hasSetTextAction())
        field.assertIsFocused()
        // Six characters, two of them letters: only the four digits 9999 remain.
        field.performTextInput("9a9x99")
        // No seeded bike has the number 9999, so the not-available state shows.
        waitFor("Bike not available")
        field.assertTextEquals("9999")
        assertTrue(shown("This bike cannot be rented right now."))
        // The exact Connect text is absent, not just disabled, for an unavailable bike.
        assertFalse(shown("Connect"))

        field.performTextClearance()
        // Typing 7 alone is enough to show bike 0007.
        field.performTextInput("7")
        waitFor("Standard bike")
        assertTrue(shown("Connect"))
        assertFalse(shown("Bike not available"))
    }
}
