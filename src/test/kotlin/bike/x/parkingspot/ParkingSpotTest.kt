/*
 * Drives the parking-spot card end to end for a seeded, signed-in user. The init block seeds one
 * spot with two standard bikes and an e-bike and places the device away from it. This runs before
 * the compose rule launches MainActivity. The single test then opens the spot from its marker and
 * checks its details and the maps intent for its address. It reserves two standard bikes, cancels
 * one, and finally moves the device onto the spot.
 */
package bike.x.parkingspot

import android.app.Application
import android.content.Intent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import bike.x.AppTest
import bike.x.map.Seed
import bike.x.map.Ui
import bike.x.shared.models.data.ReservationData
import bike.x.ui.main.MainActivity
import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalAnimationApi::class)
class ParkingSpotTest : AppTest() {
    /**
     * The spot's position; the device starts south-west of it (51.5925, 4.778) and later moves
     * onto it.
     */
    private val station = GeoPoint(51.595, 4.780)

    init {
        Seed.signedInWith(Seed.Spot("station", "Station", station, listOf("standard", "standard", "e-bike")))
        Seed.deviceAt(GeoPoint(51.5925, 4.778))
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()
    private val ui = Ui(compose)

    /**
     * Matches nodes whose semantics role is Button.
     */
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    /**
     * Clicks the index-th clickable node that matches matcher among nodes inside the one showing
     * the card's text; the index follows semantics tree order.
     */
    private fun tapInside(card: String, index: Int, matcher: SemanticsMatcher) =
        compose.onAllNodes(matcher and hasClickAction() and hasAnyAncestor(hasText(card)))[index].performClick()

    @Test
    fun aSpotShowsItsDetailsAndTheUserReservesBikesAndCancelsOne() {
        val map = ui.map()
        // The marker appears only once the spot data has loaded, so the test waits for exactly one
        // before clicking it.
        ui.until { map.markers.size == 1 }
        // Map calls run on the UI thread.
        compose.runOnUiThread { map.performMarkerClick(map.markers.single()) }
        // All three seeded bikes are free before any reservation.
        ui.waitFor("Available bikes: 3")
        listOf("Station", "By the Station", "311m", "Move closer to this parking spot to take a bike").forEach(ui::waitFor)

        // Tapping the address starts a view intent, which the shadow application records instead
        // of launching.
        compose.onNodeWithText("Station street 1, Breda").performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        ui.until { app.peekNextStartedActivity() != null }
        val maps = app.nextStartedActivity
        // The geo URI is built from the spot's coordinates and name; the longitude 4.780 appears
        // as 4.78, as a Double prints without the trailing zero.
        assertEquals(listOf(Intent.ACTION_VIEW, "geo:0,0?q=51.595,4.78(Station)", "com.google.android.apps.maps"), listOf(maps.action, maps.dataString, maps.`package`))

        compose.onNodeWithText("Reserve a bike").performClick()
        ui.waitFor("Standard bike")
        repeat(2) { tapInside("Reserve bikes", 2, button) } // the standard bikes' plus (after close and minus)
        compose.onNodeWithText("Reserve 2 bikes").performClick()
        // Two of the three bikes reserved leaves one available.
        listOf("2 reservations", "2 active reservations", "Available bikes: 1").forEach(ui::waitFor)

        tapInside("2 reservations", 0, SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)) // the first row's cancel
        // Cancelling one of the two frees a bike again: two available, one reservation active.
        listOf("Reservation", "1 active reservation", "Available bikes: 2").forEach(ui::waitFor)
        // Reads the stored reservations straight from Firestore to check what the cancel wrote.
        val stored = runBlocking { Firebase.firestore.collection("reservations").snapshots.first().documents.map { it.data<ReservationData>().active } }
        // Sorting by it == true puts false first, so the check does not depend on document order.
        assertEquals(listOf(false, true), stored.sortedBy { it == true })

        // Moving the device onto the spot changes the bottom label to the at-spot text.
        Seed.deviceAt(station)
        ui.waitFor("You are at this parking spot")
    }
}
