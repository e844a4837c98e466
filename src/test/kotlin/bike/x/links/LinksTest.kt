/*
 * Checks how MainActivity reacts to incoming links and to the screens they lead to, with Firebase
 * auth and Firestore seeded per test. A link arrives either at launch through ActivityScenario, or
 * through newIntent to an activity that Robolectric has already set up. Results are read from the
 * latest AlertDialog, from the signed-in Firebase user, or from the HomeRoutingNavigator taken
 * from Koin. variant and user must run before the activity starts. Link decoding is also tested
 * directly on a Links instance, and the chat test follows the started intent into the chat
 * activity.
 */
package bike.x.links

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import bike.x.AppTest
import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.PaymentInfoData
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.UserData
import bike.x.shared.models.links.AuthorizationResponse
import bike.x.shared.models.links.PaymentSetupResponse
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Redirect.RedirectState
import bike.x.ui.main.MainActivity
import com.freshchat.consumer.sdk.ConversationActivity
import com.splendo.kaluga.links.Links
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Links (payment results, sign-in tokens), the redirect screen and the chat button, run from MainActivity. */
@OptIn(ExperimentalAnimationApi::class)
class LinksTest : AppTest() {
    /**
     * This rule starts no activity; each test launches MainActivity itself, with or without an
     * intent.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val email = "rider${System.nanoTime()}@example.com" // sign-in accounts outlive a test
    /**
     * Read from Koin on every access, so it is the navigator the running app uses.
     */
    private val home get() = GlobalContext.get().get<HomeRoutingNavigator>()

    /** The app built as [variant] (the program's own AppVariant binding, overridden). */
    private fun variant(variant: AppVariant) = loadKoinModules(module { single<AppVariant> { variant } })

    /** Permissions granted and a user record for [uid]; with no uid, for a verified e-mail account, signed in. */
    private fun user(uid: String? = null, payment: Pair<String, PaymentState>? = null): String = runBlocking {
        // Location and Bluetooth permissions are granted so startup goes through without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // A given uid gets only a user document, for tests that sign in with a custom token.
        // Otherwise a fresh account for this test's unique e-mail is created, verified and
        // reloaded, which leaves it signed in.
        val id = uid ?: Firebase.auth.createUserWithEmailAndPassword(email, "secret123").user!!.uid.also {
            Firebase.auth.markEmailVerified(email)
            Firebase.auth.currentUser!!.reload()
        }
        val db = Firebase.firestore
        // The user document carries the same e-mail whichever branch ran.
        val batch = db.batch().set(db.document("users/$id"), UserData(null, email, true, null, null, "en", listOf("x"), active = true), false)
        // The postfix is appended to the uid to form the payment-info document id.
        payment?.let { (postfix, state) -> batch.set(db.document("paymentInfos/$id$postfix"), PaymentInfoData(null, state), false) }
        // The commit runs inside runBlocking, so the data is stored before the activity reads it.
        batch.commit()
        id
    }

    /**
     * An explicit ACTION_VIEW intent to MainActivity, with the link as its data.
     */
    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java)
    /** A sign-in link's query: `link` holds the link with the token and its parking spot. */
    private fun link(token: String) = "link=" + URLEncoder.encode("https://x.bike/auth?id=spot1&merchant=azweio&token=$token", "UTF-8")

    /** MainActivity running and settled, then handed [intent] as a new intent (singleTask). */
    private fun newIntent(intent: Intent) {
        // setup takes the activity through create, start and resume. Idling then lets its first
        // composition finish before the intent arrives as a new one.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitForIdle()
        activity.newIntent(intent)
    }

    /**
     * Each poll idles compose first, so pending work runs between checks; the wait gives up after
     * 10 s.
     */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }
    private fun waitForText(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun alert(): Pair<CharSequence?, CharSequence?> {
        // Waits until a dialog exists, then reads its title and message through the shadow.
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
        return dialog.title to dialog.message
    }

    @Test
    fun paymentLinkThroughDynamicLinksShowsTheGenericAlertWithoutPaymentStateAndWinsOverLink() {
        // A valid token for u1, so following the inner link would sign in. The null current user
        // proves the link was ignored.
        val token = Firebase.auth.issueCustomToken("u1")
        // The payment flag and a link parameter arrive together in one launch intent.
        ActivityScenario.launch<MainActivity>(view("https://x.bike/payment?paymentInfoSuccess=true&${link(token)}")).use {
            assertEquals("Payment setup failed" to "Something went wrong while setting up your payment. Please try again.", alert())
            assertNull(Firebase.auth.currentUser) // the link beside it is not followed
        }
    }

    @Test
    fun aDynamicLinkArrivingWhileTheAppRunsIsHandled() {
        // The activity is already running when this payment link arrives, and it still shows the
        // generic alert.
        newIntent(view("https://x.bike/payment?paymentInfoSuccess=true"))
        assertEquals("Payment setup failed" to "Something went wrong while setting up your payment. Please try again.", alert())
    }

    @Test
    fun paymentLinkShowsTheAlertOfTheUsersPaymentState() {
        variant(AppVariant.NORDSEERAD) // no dynamic links: the intent's own link
        // The user's payment info is REJECTED under the variant's postfix, so the alert reflects
        // that state.
        user(payment = "_nordseerad" to PaymentState.REJECTED)
        newIntent(view("https://x.bike/payment?paymentInfoSuccess=true"))
        assertEquals("Payment rejected" to "Your payment method was rejected. Please try another one.", alert())
    }

    @Test
    fun tokenLinkSignsInAndRoutesToTheTokensParkingSpotInCompanionMode() {
        variant(AppVariant.AZWEIO_COMPANION)
        // User u2's document exists and the token is issued for u2, so signing in makes u2 the
        // current user.
        val token = Firebase.auth.issueCustomToken(user(uid = "u2"))
        ActivityScenario.launch<MainActivity>(view("https://x.bike/open?${link(token)}")).use {
            // The spot id comes from the link's id parameter, spot1.
            until { home.routingState.value == RoutingState.ParkingSpot("spot1") }
            assertEquals("u2", Firebase.auth.currentUser?.uid)
        }
    }

    @Test
    fun expiredTokenShowsTheRedirectScreenWhoseButtonsDoWhatTheViewModelSays() {
        variant(AppVariant.AZWEIO_COMPANION)
        // With the token "expired" the app shows the expired-link redirect screen.
        newIntent(view("https://x.bike/open?${link("expired")}"))
        waitForText("Link expired")
        compose.onNodeWithText("This link has expired. Please open it again from AzweiO.").assertExists()
        compose.onNodeWithText("Back to AzweiO").performClick()
        // The back button starts an activity for the store entry, which is read as the next
        // started intent.
        assertEquals(Uri.parse("market://details?id=eu.highq.mytraq.azweio"), shadowOf(app).nextStartedActivity.data)
        compose.onNodeWithText("Sign in with AzweiO").performClick()
        // Pressing sign in leads to the Welcome screen.
        waitForText("Welcome")
    }

    @Test
    fun eachRedirectStateShowsItsTexts() {
        variant(AppVariant.AZWEIO_COMPANION)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Routes to each redirect state in turn through the navigator, and both its title and
            // its body must appear.
            mapOf(
                RedirectState.JourneyEnded to listOf("Ride ended", "Your ride has ended. You can go back to AzweiO."),
                RedirectState.DeeplinkExpired to listOf("Link expired", "This link has expired. Please open it again from AzweiO."),
                RedirectState.UserNotLoggedIn to listOf("Not signed in", "Please sign in through AzweiO to continue."),
                RedirectState.SignUpAttempt to listOf("Sign-up not available", "New accounts cannot be created here. Please sign up in the app you came from."),
            ).forEach { (state, texts) ->
                home.navigate(RoutingState.Redirect(state))
                texts.forEach(::waitForText)
            }
        }
    }

    @Test
    fun linkQueriesDecodeIntoTheLinkClassesOrNothing() {
        // A Links instance built by the app's Koin builder, so decoding is tested without an
        // activity.
        val links = GlobalContext.get().get<Links.Builder>().create()
        // Query values are percent-decoded (spot%201 becomes "spot 1" and a%2Bb%2Fc becomes
        // "a+b/c"), and the unknown parameter more is ignored.
        assertEquals(AuthorizationResponse("spot 1", "azweio", "a+b/c"),
            links.handleIncomingLink("https://x.bike/auth?id=spot%201&merchant=azweio&token=a%2Bb%2Fc&more=1", AuthorizationResponse.serializer()))
        // Without a token no AuthorizationResponse is produced at all.
        assertNull(links.handleIncomingLink("https://x.bike/auth?id=spot1&merchant=azweio", AuthorizationResponse.serializer()))
        // false decodes as a Boolean; maybe does not, so the next call gives null.
        assertEquals(PaymentSetupResponse(false), links.handleIncomingLink("https://x.bike/p?paymentInfoSuccess=false", PaymentSetupResponse.serializer()))
        assertNull(links.handleIncomingLink("https://x.bike/p?paymentInfoSuccess=maybe", PaymentSetupResponse.serializer()))
    }

    @Test
    fun chatButtonOpensTheChatWithTheSignedInUser() {
        user() // sightseeing: chat enabled
        ActivityScenario.launch(MainActivity::class.java).use {
            val toolbarButtons = compose.onAllNodesWithContentDescription("profile") // every toolbar icon is described so
            // With chat enabled, three toolbar buttons appear, and the middle one is chat.
            until { toolbarButtons.fetchSemanticsNodes().size == 3 }
            toolbarButtons[1].performClick()
            // The chat activity is built from the intent the click started, so its content is what
            // the app passed to it.
            val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            // The first view in the content frame is a TextView whose text holds the support title
            // and the user's e-mail.
            val text = (chat.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text
            assertEquals("Chat with support\n$email", text)
        }
    }

    @Test
    fun noChatButtonWhereTheVariantDisablesChat() {
        variant(AppVariant.BIKEAWAY)
        user()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The map prompt shows the main screen is ready before the buttons are counted.
            until { compose.onAllNodesWithText("Select a parking spot on the map").fetchSemanticsNodes().isNotEmpty() }
            // With chat disabled, only two described toolbar buttons remain.
            assertEquals(2, compose.onAllNodesWithContentDescription("profile").fetchSemanticsNodes().size)
        }
    }
}
