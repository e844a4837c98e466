/*
 * Exercises the permissions screen through MainActivity under Robolectric. openAppSignedIn signs
 * up and verifies a fresh auth user, writes its user document and launches the activity. answer
 * takes the place of the system dialog. It reads the permission names from the request the
 * activity started, grants them on the shadow application if asked, and sends back a result in the
 * shape the platform's permission request uses. startedActions drains the activities the app has
 * started, so a call made only for its side effect clears earlier ones before the next check.
 */
package bike.x.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import bike.x.AppTest
import bike.x.shared.models.data.UserData
import bike.x.ui.main.MainActivity
import com.splendo.kaluga.bluetooth.FakeBluetoothDevices
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The permissions screen, for a signed-in rider (e-mail verified, user document in Firestore) who opens the app. */
@OptIn(ExperimentalAnimationApi::class)
class PermissionsTest : AppTest() {
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity

    private fun openAppSignedIn() {
        runBlocking {
            val auth = Firebase.auth
            val email = "rider${System.nanoTime()}@example.com" // accounts outlive a test
            // Creating the account also signs it in, which is why currentUser is non-null below.
            val uid = auth.createUserWithEmailAndPassword(email, "secret1").user!!.uid
            auth.markEmailVerified(email)
            // reload refreshes the signed-in user object so it reflects the verified flag just
            // set.
            auth.currentUser!!.reload()
            val db = Firebase.firestore
            // A one-document batch, committed before the launch so the user document exists when
            // the app starts.
            db.batch().set(db.collection("users").document(uid), UserData(uid, email, true, null, null, "en", listOf("x.bike"))).commit()
        }
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    @After
    fun close() = scenario.close()

    /**
     * Exact text match, unlike MocksTest's substring search.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun awaitShown(text: String) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); shows(text) }

    /** The system's permission dialog, answered as the user would; its result comes back as the system sends it. */
    private fun answer(grant: Boolean) {
        var request: Intent? = null
        // The permission request shows up as an activity started for result; the loop runs the
        // looper until one is recorded.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); request = shadowOf(activity).nextStartedActivityForResult?.intent; request != null }
        // The request intent carries the asked-for permission names under NAMES.
        val names = request!!.getStringArrayExtra(NAMES)!!
        // Only a grant changes the shadow application, so after a denial the permissions stay
        // missing.
        if (grant) shadowOf(activity.application).grantPermissions(*names)
        // One result per requested name, all granted or all denied.
        val results = IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // Returns the names and results extras together, as the platform's permission result does.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(NAMES, names).putExtra(RESULTS, results))
        ShadowLooper.idleMainLooper()
        // Runs the looper and then waits for Compose, so the screen reflects the answer before the
        // caller checks it.
        compose.waitForIdle()
    }

    /** What the app started since the last call (the permission dialogs among them). */
    private fun startedActions(): List<String?> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.map { it.action }.toList()

    @Test
    fun eachCardAsksForItsPermissionAndOnceAllAreGrantedTheMapIsBack() {
        openAppSignedIn()
        // At first there are two cards, location and Bluetooth.
        awaitShown("Allow the 2 permissions below to start riding.")
        compose.onNodeWithText("Allow location").performClick()
        answer(grant = true)
        // Location is granted, so one card is left.
        awaitShown("Allow the permission below to start riding.")
        assertFalse(shows("Allow location"))
        compose.onNodeWithText("Allow Bluetooth").performClick()
        answer(grant = true)
        // With everything granted, the map screen returns.
        awaitShown("Select a parking spot on the map")
        assertFalse(shows("Permissions"))
    }

    @Test
    fun aRefusedPermissionIsThenOfferedOnlyThroughTheAppsSystemSettings() {
        // Robolectric shows no rationale: the refusal counts as "don't ask again".
        openAppSignedIn()
        awaitShown("Allow location")
        compose.onNodeWithText("Allow location").performClick()
        answer(grant = false)
        // Discards the activities started so far, so the next check sees only what the second tap
        // starts.
        startedActions()
        compose.onNodeWithText("Allow location").performClick()
        compose.waitForIdle()
        // After the refusal, the second tap opens the app's details settings instead of the
        // dialog.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS), startedActions())
        // Both permissions still count as missing.
        assertTrue(shows("Allow the 2 permissions below to start riding."))
    }

    @Test
    fun bluetoothSwitchedOffShowsItsOwnCardUntilItIsOn() {
        // The fake Bluetooth adapter is switched off while every permission is already granted.
        FakeBluetoothDevices.isEnabled.value = false
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ALL)
        openAppSignedIn()
        awaitShown("Bluetooth is off")
        // Only the Bluetooth-off card shows; there is no location card.
        assertFalse(shows("Location"))
        compose.onNodeWithText("Turn on Bluetooth").performClick()
        compose.waitForIdle()
        // Turning Bluetooth on also leads to the app's details settings.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS), startedActions())
        // Switching the fake adapter back on brings the map back without any further tap.
        FakeBluetoothDevices.isEnabled.value = true
        awaitShown("Select a parking spot on the map")
    }

    private companion object {
        /**
         * Extra keys of the platform's permission-request intent and of its result.
         */
        const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
        /**
         * The four permissions the app asks for, granted together in the Bluetooth test.
         */
        val ALL = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
        )
    }
}
