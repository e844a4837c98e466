/*
 * Finishes a prepared ride in a variant with damage reports, then checks the bike and journey
 * documents. Each test must call finishRide first. It triggers the lazy Ride, swaps the variant in
 * Koin, launches MainActivity with ActivityScenario for the empty compose rule to attach to, and
 * presses Finish ride. Buttons are matched by their Button role, so plain text with the same words
 * is not matched.
 */
package bike.x.damagereport

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.SemanticsMatcher.Companion.expectValue
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import bike.x.AppTest
import bike.x.journey.Ride
import bike.x.journey.pass
import bike.x.journey.waitFor
import bike.x.shared.models.AppVariant
import bike.x.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** Finishing a ride in a variant whose plans take damage reports (tshbike), at the spot it started from. */
@OptIn(ExperimentalAnimationApi::class)
class DamageReportTest : AppTest() {
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Lazy, so the ride is built when finishRide first reads it rather than when the test instance
     * is created.
     */
    private val ride by lazy { Ride(planType = "tshbike").apply { standAt(Ride.at("s1")) } }

    private fun finishRide() {
        // Reading the property forces the lazy setup, so the ride exists before MainActivity
        // launches.
        ride
        // Loaded before the launch, so the app starts with this variant.
        loadKoinModules(module { single<AppVariant> { AppVariant.TSHBIKE } })
        ActivityScenario.launch(MainActivity::class.java)
        press("Finish ride")
    }

    private fun press(text: String) {
        compose.waitFor(text)
        // Matching both the text and the Button role picks the button even when a title shows the
        // same words.
        compose.onNode(hasText(text) and button).performClick()
    }

    private val button = expectValue(SemanticsProperties.Role, Role.Button)

    /** The step's close or back icon (the only button without a text or description). */
    private fun pressIcon() = compose.onNode(button and keyNotDefined(SemanticsProperties.Text)
        and keyNotDefined(SemanticsProperties.ContentDescription)).performClick()

    @Test
    fun aReportedDefectFinishesTheJourneyAndTakesTheBikeOutOfService() {
        finishRide()
        press("Report damage")
        // Waits until a text field has focus, meaning the description step is showing, before
        // typing into it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and isFocused()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("Flat tyre")
        press("Send report")
        press("Done")
        compose.pass(11)
        compose.waitFor("Finished")
        val bike = ride.document("bikes/0042")
        // A reported defect sets the bike to Broken with the typed defect, moves spot s1 into
        // hiddenParkingSpot and leaves parkingSpot null.
        assertEquals(listOf("Broken", "Flat tyre", "DocumentReference(parkingSpots/s1)", null),
            listOf(bike["status"], bike["defect"], bike["hiddenParkingSpot"].toString(), bike["parkingSpot"]))
        // The journey must no longer be active.
        assertEquals(false, ride.document("journeys/j1")["active"])
    }

    @Test
    fun backStepsThroughTheReportCloseLeavesItAndNoDamageParksTheBike() {
        finishRide()
        press("Report damage")
        compose.waitFor("What is damaged?")
        // Each icon press steps back one screen. The first one returns to the screen that offers
        // Report damage.
        pressIcon()
        press("Report damage")
        compose.onNode(hasSetTextAction()).performTextInput("Bell")
        press("Send report")
        compose.waitFor("Report sent")
        // From the sent confirmation, the icon goes back to the description step, then to the
        // question offering No, all is fine, then out to the ride.
        pressIcon()
        compose.waitFor("What is damaged?")
        pressIcon()
        compose.waitFor("No, all is fine")
        pressIcon()
        compose.waitFor("Finish ride")
        // Sending a report and then backing all the way out leaves the journey active.
        assertEquals(true, ride.document("journeys/j1")["active"])

        compose.onNodeWithText("Finish ride").performClick()
        press("No, all is fine")
        compose.pass(11)
        compose.waitFor("Finished")
        val bike = ride.document("bikes/0042")
        // With no damage reported, the bike becomes Available and is parked at s1 again.
        assertEquals(listOf("Available", "DocumentReference(parkingSpots/s1)"), listOf(bike["status"], bike["parkingSpot"].toString()))
    }
}
