/*
 * Tests the profile pages, reached from home after a sign-in, with Firestore data written through
 * the account helpers. init grants every permission, so the app skips the permissions screen.
 * payingUser gives a new account a plan, a subscription to it and a payment info. After signIn,
 * openProfile waits for the expected home state before tapping the profile icon. The tests walk
 * through the account, payment, notifications and sign-out pages. One test changes the payment
 * document while its page is open, to check that the page follows it.
 */
package bike.x.profile

import android.Manifest
import android.app.AlertDialog.BUTTON_POSITIVE
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import bike.x.AppTest
import bike.x.accounts.Screens
import bike.x.accounts.account
import bike.x.accounts.alert
import bike.x.accounts.home
import bike.x.accounts.mailsTo
import bike.x.accounts.put
import bike.x.accounts.signIn
import bike.x.accounts.until
import bike.x.shared.models.AppConfig
import bike.x.shared.models.data.JourneyData
import bike.x.shared.models.data.PaymentInfoData
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.SubscriptionPlanData
import bike.x.shared.models.data.UserData
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.ui.main.MainActivity
import com.google.firebase.Timestamp
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalAnimationApi::class)
class ProfileTest : AppTest() {
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Each test runs with(screens), so the helpers it supplies are called unqualified.
     */
    private val screens = Screens(compose)
    /**
     * The shadow application, used to grant permissions and to read the activities the app starts.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    init {
        // Runs while the test instance is built, before the compose rule launches MainActivity.
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** A user on a paid sightseeing plan, with the payment state the payment page left in Firestore. */
    private fun payingUser(email: String, state: PaymentState): String {
        val uid = account(email, name = "Bo")
        // The plan lists no pools.
        put("subscriptionPlans/plan", SubscriptionPlanData(null, merchant = "sightseeingbike", name = "Day", pools = emptyList(),
            reservationLifetime = 15, type = "sightseeingbike", valid = true))
        // Its client id ends up as the client query parameter of the payment URL checked later.
        put("users/$uid/subscriptions/sub", SubscriptionData(client = "bike.x.sightseeing",
            subscriptionPlan = Firebase.firestore.document("subscriptionPlans/plan"), active = true))
        // Keyed by uid joined to the merchant id; the payment test later rewrites this same
        // document.
        put("paymentInfos/${uid}_sightseeingbike", PaymentInfoData(null, state))
        return uid
    }

    private fun openProfile(from: RoutingState = RoutingState.Root) = with(screens) {
        // Waits for the given home state first, then taps the first node described as profile.
        until { home == from }
        compose.onAllNodesWithContentDescription("profile")[0].performClick()
        waitFor("Sign out")
    }

    @Test
    fun profileShowsAccountPaymentNotificationsAndVersionAndGoesBackHome() = with(screens) {
        val uid = payingUser("bo@example.com", PaymentState.PENDING)
        signIn("bo@example.com")
        openProfile()
        // The version text comes from the AppConfig in Koin, so the check follows whatever version
        // it holds.
        val config = GlobalContext.get().get<AppConfig>()
        waitFor("Version ${config.version}")

        tap("Account")
        waitFor("bo@example.com")
        waitFor("Bo")
        waitFor("+31 6 1234")
        back()
        waitFor("Payment")
        tap("Payment")
        waitFor("Add a payment method to start riding. A one-time setup fee of 1 euro applies.")
        // Stored state changes to VALID while the page is open, and the text must update without
        // reopening it.
        put("paymentInfos/${uid}_sightseeingbike", PaymentInfoData(null, PaymentState.VALID))
        waitFor("Your payment method is set up. The one-time setup fee was 1 euro.")
        tap("Change payment method")
        until { app.peekNextStartedActivity() != null }
        // The payment URL is the configured base, then the uid, then the subscription's client.
        assertEquals("${config.paymentURL}/$uid?client=bike.x.sightseeing", app.nextStartedActivity.dataString)
        back()
        tap("Notifications")
        waitFor("Active ride")
        // The first two switches start off and on; tapping each one flips it.
        val switches = compose.onAllNodes(isToggleable())
        switches[0].assertIsOff().performClick()
        switches[1].assertIsOn().performClick()
        switches[0].assertIsOn()
        switches[1].assertIsOff()
        back()
        waitFor("Sign out")
        back()
        // Back from the profile returns home to Root.
        until { home == RoutingState.Root }
    }

    @Test
    fun accountShowsItsDatesAndSendsResetAndSignOutWaitsForTheRideToEnd() = with(screens) {
        val uid = account("cat@example.com")
        // Writes the user document with a creation timestamp, which the account page shows.
        put("users/$uid", UserData(uid, "cat@example.com", true, null, null, "en", emptyList(), creationTimestamp = Timestamp(1_700_000_000, 0)))
        val ref = { path: String -> Firebase.firestore.document(path) }
        // An active journey for this user; the documents its references point at are not written
        // in this test.
        put("journeys/ride", JourneyData(null, ref("bikes/b"), "sightseeingbike", ref("reservations/r"), ref("parkingSpots/p"),
            subscription = ref("users/$uid/subscriptions/s"), user = ref("users/$uid"), active = true, updatedTimestamp = Timestamp(1_700_090_000, 0)))
        signIn("cat@example.com")
        // The active ride puts home in ActiveJourney, so openProfile waits for that state instead
        // of Root.
        openProfile(from = RoutingState.ActiveJourney)
        tap("Account")
        waitFor("Member since Nov 14, 2023")
        waitFor("Last ride: Nov 15, 2023")
        tap("Reset password")
        alert(BUTTON_POSITIVE)
        // Confirming the dialog sends exactly one password-reset mail to the account.
        until { mailsTo("cat@example.com") == listOf("password reset") }
        back()
        tap("Sign out")
        // Sign-out is refused during the ride, and the same user stays signed in.
        assertEquals("You cannot sign out during a ride. Finish your ride first.", alert(BUTTON_POSITIVE))
        assertEquals(uid, Firebase.auth.currentUser?.uid)
    }
}
