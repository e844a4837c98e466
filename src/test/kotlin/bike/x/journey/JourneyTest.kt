/*
 * Drives MainActivity through a seeded journey and checks both what the screen shows and what
 * reaches the backend and the lock. Each test builds a Ride first, so its documents and lock exist
 * before launch starts the activity, which can first rebind the AppVariant in Koin. The ride card
 * is read by index from the single node holding "DURATION". Lock moves are driven by letting
 * simulated seconds pass on the main looper. After that, the tests compare the lock's state byte,
 * the bytes written to it, and the journey, bike and key documents.
 */
package bike.x.journey

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import bike.x.AppTest
import bike.x.shared.models.AppVariant
import bike.x.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

@OptIn(ExperimentalAnimationApi::class)
class JourneyTest : AppTest() {
    /**
     * This empty rule launches no activity: launch starts MainActivity through ActivityScenario,
     * and the rule then finds its composition.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun launch(variant: AppVariant? = null) {
        // A given variant replaces the AppVariant single before the activity starts, so the app is
        // composed as that variant. Null keeps the existing binding.
        variant?.let { v -> loadKoinModules(module { single<AppVariant> { v } }) }
        ActivityScenario.launch(MainActivity::class.java)
    }

    private fun press(text: String) {
        // Waiting first matters, because clicking a node that is not yet composed fails the lookup
        // instead of waiting for it.
        compose.waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    /** The journey card's texts: bike type, bike, STATUS, status, DURATION, duration, fee label, fee. */
    private fun card() = compose.onAllNodesWithText("DURATION").fetchSemanticsNodes().single().config[SemanticsProperties.Text].map { it.text }

    @Test
    fun rideTicksAndItsButtonLocksUnlocksAndFinishesTheJourney() {
        // Started 26 hours ago, so the duration reads 26 hours and the fee has already reached its
        // cap.
        val ride = Ride(startedHoursAgo = 26)
        launch()
        compose.waitFor("Riding")
        compose.waitUntil(5_000) { card()[7] == "€10.00" } // a day's ride is capped at the day fee
        val duration = card()[5]
        // The hours part counts past 24 instead of rolling over into days. The message argument
        // shows the actual text if the assertion fails.
        assertTrue(duration, duration.startsWith("26:00:"))
        // A change in the text shows that the duration keeps ticking while riding.
        compose.waitUntil(5_000) { card()[5] != duration }

        press("Pause ride")
        // Pausing and resuming each need simulated time before the status and the lock byte are
        // checked. Paused leaves the ring closed (0x01) and resumed leaves it open (0x00).
        compose.pass(11)
        compose.waitFor("Paused")
        assertEquals(0x01, ride.lock.state)
        press("Resume ride")
        compose.pass(11)
        compose.waitFor("Riding")
        assertEquals(0x00, ride.lock.state)
        // The key's eKey goes to the lock once (the key is then used up), each move takes the next pass key.
        assertEquals(listOf("e1", "e2", "c1", "c2"), ride.writes)
        // Sending the eKey marks key k1 inactive in its lock's keys collection.
        assertEquals(false, ride.document("locks/l1/keys/k1")["active"])

        // The rider now stands at s1, the spot the journey started from, before finishing.
        ride.standAt(Ride.at("s1"))
        press("Finish ride")
        compose.pass(11)
        compose.waitFor("Finished")
        assertEquals(0x01, ride.lock.state)
        val journey = ride.document("journeys/j1")
        assertEquals(false, journey["active"])
        // The journey's end and the bike's parking spot both point at s1, compared through the
        // references' string form.
        assertEquals("DocumentReference(parkingSpots/s1)", journey["end"].toString())
        assertEquals("DocumentReference(parkingSpots/s1)", ride.document("bikes/0042")["parkingSpot"].toString())
        press("Close")
        // After closing, the app returns to the map's spot prompt.
        compose.waitFor("Select a parking spot on the map")
    }

    @Test
    fun theAddTabStartsAnotherJourneyThatGetsItsOwnTab() {
        val ride = Ride()
        ride.standAt(Ride.at("s1"))
        val second = ride.parkedBike("0007", "11:22:33:44:55:66", "AXA:5678CD")
        launch()
        compose.waitFor("Finish ride")
        // The add tab is pressed here; it is the only button whose text is empty.
        compose.onNode(hasText("") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Types the second bike's id 0007 into the text field, then connects.
        compose.onNode(hasSetTextAction()).performTextInput("0007")
        press("Connect")
        compose.pass(11)
        compose.waitFor("0007")
        assertEquals(0x00, second.state) // its lock opened
        // The new tab is a button labelled with the bike id. Selecting it shows that journey, so a
        // second node containing 0007 appears.
        compose.onNode(hasText("0007") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("0007", substring = true).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun aRingLeftUnlatchedShowsTheLockInstructionsUntilItIsClosed() {
        val ride = Ride()
        // Every pass key leaves the ring at 0x08 (open but not latched), so pausing cannot
        // complete.
        ride.lock.answer = { 0x08 }
        launch()
        press("Pause ride")
        compose.pass(11)
        compose.waitFor("Push the lock lever down until the lock clicks shut.")
        compose.waitFor("Lock bike 0042")
        // Setting the byte to closed notifies the app, which then leaves the instructions and
        // shows Paused.
        ride.lock.state = 0x01
        compose.waitFor("Paused")
    }

    @Test
    fun withTheChainVariantTheBikeCountsAsLockedOnlyOnceTheChainIsIn() {
        val ride = Ride(planType = "veluwedeelfiets")
        launch(AppVariant.VELUWEDEELFIETS)
        press("Pause ride")
        compose.pass(11)
        // Here the ring is already closed (0x01) but the chain nibble is still 0, so the chain
        // instruction shows. The value 0x81 then adds the chain.
        assertEquals(0x01, ride.lock.state)
        compose.waitFor("Put the chain through the rear wheel", substring = true)
        ride.lock.state = 0x81
        compose.waitFor("Paused")
    }

    @Test
    fun aLockThatDoesNotCloseLeavesTheJourneyOnAndTheNextTryTakesTheNextKey() {
        val ride = Ride()
        ride.standAt(Ride.at("s1"))
        // No pass key gets an answer, so the ring never moves.
        ride.lock.answer = { null }
        launch()
        press("Finish ride")
        compose.pass(17) // the close times out
        compose.pass(11)
        compose.waitFor("Finish ride")
        // The journey stays active after the failed close.
        assertEquals(true, ride.document("journeys/j1")["active"])
        ride.lock.answer = { 0x01 }
        press("Finish ride")
        compose.pass(11)
        compose.waitFor("Finished")
        // On the failed try, key k1 sent e1 and e2 and then pass key c1. Because k1 was used up,
        // the retry took k2: eKey e3 and pass key c4.
        assertEquals(listOf("e1", "e2", "c1", "e3", "c4"), ride.writes)
    }

    @Test
    fun anOpenThatTimesOutIsRetriedWithTheNextKey() {
        val ride = Ride(ring = 0x01)
        var tries = 0
        ride.lock.answer = { if (tries++ == 0) null else 0x00 } // the first pass key goes unanswered
        launch()
        press("Resume ride")
        compose.pass(33) // the open times out, and the next try opens the lock
        compose.waitFor("Riding")
        // Same sequence as a failed close: c1 goes unanswered, then the retry uses k2's e3 and c4.
        assertEquals(listOf("e1", "e2", "c1", "e3", "c4"), ride.writes)
    }

    @Test
    fun aBackToOneJourneyOnlyPausesAtAnotherSpot() {
        val ride = Ride(backToOne = true)
        // The journey started at s1 while the rider stands at s2.
        ride.standAt(Ride.at("s2"))
        launch()
        compose.waitFor("Park the bike at Harbour to finish your ride.")
        press("Pause ride")
        compose.pass(11)
        compose.waitFor("Paused")
        assertEquals(true, ride.document("journeys/j1")["active"])
    }

    @Test
    fun aJourneyFinishesAtAnyOtherSpot() {
        val ride = Ride()
        ride.standAt(Ride.at("s2"))
        launch()
        press("Finish ride")
        compose.pass(11)
        compose.waitFor("Finished")
        // Finishing away from the starting spot records s2 as the journey's end.
        assertEquals("DocumentReference(parkingSpots/s2)", ride.document("journeys/j1")["end"].toString())
    }

    @Test
    fun aFreePlansRideShowsNoFee() {
        // A plan type with its matching variant: the fee field stays empty even after the duration
        // has ticked.
        Ride(planType = "tshbike", startedHoursAgo = 2)
        launch(AppVariant.TSHBIKE)
        compose.waitFor("Riding")
        val duration = card()[5]
        compose.waitUntil(5_000) { card()[5] != duration }
        assertEquals("", card()[7])
    }
}
