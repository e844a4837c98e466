/*
 * Drives the account screens end to end through MainActivity: sign-up, e-mail verification,
 * sign-in, sign-out, password reveal, lockout and reset. It uses the test Firebase, whose auth
 * records sent mails and can mark addresses verified. Steps go through Screens and the shared
 * helpers, which idle the main looper while waiting. Results are read from sent mails, Firestore
 * documents and the home navigator's routing state. Some cases build view models directly with
 * Builders to reach paths the UI blocks.
 */
package bike.x.accounts

import android.app.AlertDialog.BUTTON_POSITIVE
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import bike.x.AppTest
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.authentication.SelectAccountViewModel
import bike.x.shared.viewModels.authentication.SignInViewModel
import bike.x.ui.main.MainActivity
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalAnimationApi::class)
class AccountsTest : AppTest() {
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Screens wraps this class's compose rule, so its taps and waits act on the activity launched
     * here.
     */
    private val screens = Screens(compose)
    private val invalidEmail = "Please enter a valid e-mail address."

    /**
     * Reads one snapshot of the user's subscriptions collection. first() takes the current result
     * and stops listening, so callers poll it with until.
     */
    private fun subscriptions(uid: String) = runBlocking {
        Firebase.firestore.collection("users/$uid/subscriptions").snapshots.first().documents.map { it.data<SubscriptionData>() }
    }

    /**
     * Reads the text the field exposes: bullets while the password is hidden, plain text once it
     * is revealed.
     */
    private fun passwordText() = compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    @Test
    fun signUpVerifySignInSignOut() = with(screens) {
        waitFor("Welcome")
        // Field indexes count the text fields on screen in order. On this screen index 0 is the
        // e-mail field.
        type(0, "ann@example.com")
        tap("Next")
        waitFor("Full name")
        // On the create-account screen, index 0 is the password field and index 1 is the full
        // name.
        type(0, PASSWORD)
        type(1, "Ann")
        tap("Create account")
        // The test waits for a current user before reading its uid, so the account must already
        // exist.
        until { Firebase.auth.currentUser != null }
        val uid = Firebase.auth.currentUser!!.uid
        waitFor("Verify your e-mail")
        until { subscriptions(uid).isNotEmpty() }
        // The new account must have exactly one subscription, active, for the sightseeing client.
        assertEquals(setOf("bike.x.sightseeing" to true), subscriptions(uid).map { it.client to it.active }.toSet())
        // By this point the only mail sent to the address is a verification mail.
        assertEquals(listOf("verification"), mailsTo("ann@example.com"))
        Firebase.auth.markEmailVerified("ann@example.com")
        tap("Continue")
        // A verified sign-up that continues lands on the home root, while the later sign-in lands
        // on permissions.
        until { home == RoutingState.Root }

        // The first node described as profile opens the profile screen.
        compose.onAllNodesWithContentDescription("profile")[0].performClick()
        tap("Sign out")
        // Sign-out asks for confirmation, and the positive button confirms it.
        alert(BUTTON_POSITIVE)
        waitFor("Welcome")
        type(0, "ann@example.com")
        tap("Next")
        waitFor("Forgot password?")
        type(0, PASSWORD)
        tap("Sign in")
        // Signing in again routes to permissions, and the display name set at sign-up is kept
        // across sign-out.
        until { home == RoutingState.Permissions }
        assertEquals("Ann", Firebase.auth.currentUser?.displayName)
    }

    @Test
    fun selectAccountRejectsAMalformedOrEmptyAddress() = with(screens) {
        waitFor("Welcome")
        // The address has no dot after the domain, so it must be rejected with the invalid-address
        // alert.
        type(0, "ann@example")
        tap("Next")
        assertEquals(invalidEmail, alert(BUTTON_POSITIVE))
        // Empty: the button is disabled then, but the keyboard's action key still asks the view model
        val b = Builders(compose.activity)
        // Built directly because the disabled button cannot be tapped. The e-mail is never posted,
        // so it is empty when Next is pressed.
        SelectAccountViewModel(b.alert, b.hud, b.keyboard, b.focus, SelectAccountRoutingNavigator()).onNextPressed()
        assertEquals(invalidEmail, alert(BUTTON_POSITIVE))
    }

    @Test
    fun createAccountNeedsNameAndLongPasswordAndReportsATakenAddress() = with(screens) {
        waitFor("Welcome")
        type(0, "dan@example.com")
        tap("Next")
        waitFor("Full name")
        // Seven characters with a one-letter name keep the button disabled, while eight characters
        // enable it.
        type(0, "1234567")
        type(1, "D")
        val create = compose.onAllNodes(hasText("Create account") and hasClickAction()).onLast()
        create.assertIsNotEnabled()
        type(0, "12345678")
        create.assertIsEnabled()
        // Clearing the name disables the button again even though the password is long enough.
        type(1, "")
        create.assertIsNotEnabled()
        type(1, "Dan")
        // The address is taken after the form was filled, so the error can only come from the
        // submit itself.
        account("dan@example.com") // meanwhile made on another device
        create.performClick()
        assertEquals("An account with this e-mail address already exists.", alert(BUTTON_POSITIVE))
    }

    @Test
    fun unverifiedAddressGoesToVerificationWhichChecksAndResends() = with(screens) {
        account("eve@example.com", verified = false)
        // Signing in through auth directly means the app finds an unverified user and shows
        // verification.
        signIn("eve@example.com")
        waitFor("Verify your e-mail")
        tap("Continue")
        // Pressing Continue while still unverified shows this alert instead of moving on.
        assertEquals("Your e-mail address is not verified yet. Please open the link in the e-mail we sent you.", alert(BUTTON_POSITIVE))
        tap("Resend e-mail")
        // The list must hold exactly one mail, a verification mail.
        until { mailsTo("eve@example.com") == listOf("verification") }
        // Going back reaches the welcome screen. Entering the same address again then leads
        // straight to verification, not to the password screen.
        back()
        waitFor("Welcome")
        type(0, "eve@example.com")
        tap("Next")
        waitFor("Verify your e-mail")
    }

    @Test
    fun signInRevealsPasswordRejectsWrongOnesUntilBlockedAndSendsReset() = with(screens) {
        account("fay@example.com")
        waitFor("Welcome")
        type(0, "fay@example.com")
        tap("Next")
        waitFor("Forgot password?")
        type(0, "wrong-pass")
        // Ten bullets stand for the ten typed characters while the password is hidden.
        assertEquals("••••••••••", passwordText())
        // The reveal toggle is the last clickable node inside the text field.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasSetTextAction())).onLast().performClick()
        assertEquals("wrong-pass", passwordText())
        // Each of five wrong tries gets the same wrong-credentials alert.
        repeat(5) {
            tap("Sign in")
            assertEquals("The e-mail address or password is incorrect.", alert(BUTTON_POSITIVE))
        }
        type(0, PASSWORD) // too many tries: blocked, and told so as for a wrong password
        tap("Sign in")
        assertEquals("The e-mail address or password is incorrect.", alert(BUTTON_POSITIVE))
        // Nobody is signed in even though this last password was correct.
        assertNull(Firebase.auth.currentUser)

        tap("Forgot password?")
        // The reset confirmation alert is dismissed, then the test polls for the reset mail.
        alert(BUTTON_POSITIVE)
        until { mailsTo("fay@example.com") == listOf("password reset") }

        val b = Builders(compose.activity)
        // Built directly for an address with no account, which the UI would not pass on to the
        // password screen.
        val signIn = SignInViewModel("nobody@example.com", b.alert, b.hud, b.keyboard, b.focus, SelectAccountRoutingNavigator())
        signIn.password.post(PASSWORD)
        signIn.onSignInPressed()
        assertEquals("No account was found for this e-mail address.", alert(BUTTON_POSITIVE))
    }
}
