/*
 * Shared helpers for the account tests. Top-level functions seed accounts and Firestore data, read
 * sent mails and the home routing state, and wait with a 30 second limit. Screens wraps a compose
 * rule to find nodes and act on them as a user would.
 */
package bike.x.accounts

import android.app.Activity
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import bike.x.shared.models.data.UserData
import com.splendo.kaluga.alerts.alertPresenterBuilder
import com.splendo.kaluga.hud.AndroidHUD
import com.splendo.kaluga.keyboard.ComposeFocusHandler
import com.splendo.kaluga.keyboard.keyboardManagerBuilder
import bike.x.shared.navigation.HomeRoutingNavigator
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

const val PASSWORD = "secret123"

/**
 * A getter, so every read fetches the navigator from the current Koin. A stored value would still
 * point to the Koin stopped after the previous test.
 */
val home get() = GlobalContext.get().get<HomeRoutingNavigator>().routingState.value

/** Writes [data] at [path] through a batch, as the app's services do. */
inline fun <reified T> put(path: String, data: T) = runBlocking {
    // runBlocking waits for the commit, so the data exists once put returns.
    Firebase.firestore.batch().set(Firebase.firestore.document(path), data).commit()
}

/** The user record as the profile shows it (the sign-in stand-in writes a bare one at sign-up). */
fun writeUserRecord(uid: String, email: String) =
    put("users/$uid", UserData(uid, email, false, null, "+31 6 1234", "en", emptyList()))

/** An account (signed out) with its user record, as if made earlier on another device. */
fun account(email: String, name: String = "Ann", verified: Boolean = true): String = runBlocking {
    val user = Firebase.auth.createUserWithEmailAndPassword(email, PASSWORD).user!!
    // The display name set here is what the tests later read back after sign-in.
    user.updateProfile(name)
    if (verified) Firebase.auth.markEmailVerified(email)
    // Signing out leaves the app to start with nobody signed in, as for an account made elsewhere.
    Firebase.auth.signOut()
    writeUserRecord(user.uid, email)
    // Callers use the uid to write documents under the user's path.
    user.uid
}

fun signIn(email: String) = runBlocking { Firebase.auth.signInWithEmailAndPassword(email, PASSWORD) }

/**
 * Returns only the mail kinds, in the order sentMails holds them. For example, one verification
 * mail gives listOf("verification").
 */
fun mailsTo(email: String) = Firebase.auth.sentMails.filter { it.to == email }.map { it.kind }

/** The main looper runs while waiting, so the app's coroutines go on. */
fun until(condition: () -> Boolean) {
    // The condition is checked before any idling, so one that already holds returns without
    // running the looper.
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        // check throws an IllegalStateException with this message once the deadline has passed.
        check(System.currentTimeMillis() < end) { "Condition not met in 30 s" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/** The message of the alert on screen, once one shows; [button] (e.g. BUTTON_POSITIVE) then closes it. */
fun alert(button: Int? = null): String {
    // Only a dialog that is showing counts, so an older dialog that was already dismissed is not
    // taken as the new one.
    until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    // The message is read before the button is clicked, so it is kept even though the click closes
    // the dialog. A null button leaves the dialog open.
    return shadowOf(dialog).message.toString().also { button?.let { dialog.getButton(it).performClick() } }
}

/** What the account layouts hand their view models, for view models built by a test. */
class Builders(activity: Activity) {
    val alert = alertPresenterBuilder(activity)
    val hud = AndroidHUD.hudBuilder(activity)
    val keyboard = keyboardManagerBuilder(activity)
    val focus = ComposeFocusHandler(FocusRequester.Default)
}

/** Taps and types through MainActivity's screens as a user would. */
class Screens(private val compose: AndroidComposeTestRule<*, *>) {
    /**
     * substring is true, so the text may be part of a longer label. The main looper is idled on
     * every check.
     */
    fun waitFor(text: String) = compose.waitUntil(30_000) {
        ShadowLooper.idleMainLooper()
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The index counts all editable fields on screen. Replacement overwrites the field's content,
     * so an empty string clears it.
     */
    fun type(field: Int, text: String) = compose.onAllNodes(hasSetTextAction())[field].performTextReplacement(text)

    /** The innermost clickable node showing [text] (a card that merges a button's text comes before it). */
    fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    /**
     * Goes through the dispatcher, so callbacks registered with BackHandler receive the press.
     */
    fun back() = compose.activity.onBackPressedDispatcher.onBackPressed()
}
