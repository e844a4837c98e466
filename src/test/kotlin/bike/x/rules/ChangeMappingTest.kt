/*
 * Checks that Firestore writes reach app state while the app runs. Journeys and reservations are
 * written through the app's FirestoreService, then read back through the JourneysService,
 * ActiveJourneysStateRepo and ReservationsService flows. latest() copies each flow's values into
 * an AtomicReference, collected in one shared MainScope. Each step writes, then polls with
 * until(), which idles the main looper between checks so posted work can run. Documents for
 * another uid are written alongside to show that the flows filter them out.
 */
package bike.x.rules

import bike.x.AppTest
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.service.FirestoreService.Category
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ReservationsService
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf

/** The services turn Firestore document changes into app state, live, for the signed-in user only. */
class ChangeMappingTest : AppTest() {
    /**
     * Shared by every latest() collector and passed to the repo; stop() cancels it after each
     * test.
     */
    private val scope = MainScope()
    /**
     * A getter, so each use reads whichever Koin container is current.
     */
    private val koin get() = GlobalContext.get()

    /**
     * Cancelling the scope ends every collector started by latest(), so none keeps running into
     * the next test.
     */
    @After
    fun stop() = scope.cancel()

    @Test
    fun journeysShowAsActiveThenStayAsFinishedUntilRemoved() {
        val me = signIn("journeys@x.bike")
        val active = koin.get<JourneysService>().activeJourneys.latest(scope)
        // The repo gets this test's coroutine context as its Koin parameter.
        val repo = koin.get<ActiveJourneysStateRepo> { parametersOf(scope.coroutineContext) }
        val changes = repo.journeys.latest(scope)

        val a = startJourney(me, "bikeA").documentID
        // Another user's journey, which must appear in neither view.
        startJourney("someoneElse", "bikeX")
        // Both views must hold exactly a, so the other user's journey was filtered out.
        until { active.get()?.map { it.uid } == listOf(a) && changes.get()?.journeys?.map { it.journeyId } == listOf(a) }

        val b = startJourney(me, "bikeB")
        // A second journey of the same user is reported as newAddition.
        until { changes.get()?.newAddition?.journeyId == b.documentID }

        // Deactivating b drops it from activeJourneys, but the repo keeps it as finished, and
        // newAddition clears.
        runBlocking { firestore().deactivate(Category.Journeys(""), b) }
        until { active.get()?.map { it.uid } == listOf(a) && changes.get()?.newAddition == null }
        assertEquals(setOf(a, b.documentID), changes.get()!!.journeys.map { it.journeyId }.toSet())

        // A finished journey leaves the repo's list only through an explicit removeFinished call.
        repo.removeFinished(b.documentID!!)
        until { changes.get()?.journeys?.map { it.journeyId } == listOf(a) }

        // After sign-out the active list becomes empty rather than null.
        runBlocking { Firebase.auth.signOut() }
        until { active.get() == emptyList<Any>() }
    }

    @Test
    fun reservationsOfTheUserShowAsActiveUntilCancelled() {
        val me = signIn("reservations@x.bike")
        val service = koin.get<ReservationsService>()
        val active = service.activeReservations.latest(scope)
        val atP = service.reservationsAt("P").latest(scope)

        val mineAtP = reserve(me, "P")
        val mineAtQ = reserve(me, "Q")
        // Another user's reservation at P, which must appear in neither flow, so atP holds only
        // mineAtP.
        reserve("someoneElse", "P")
        until { active.get()?.ids() == setOf(mineAtP, mineAtQ) && atP.get()?.ids() == setOf(mineAtP) }

        // Cancels using the Reservation object taken from the active flow; both flows must then
        // drop it.
        runBlocking { service.cancelReservation(active.get()!!.first { it.uid == mineAtP }) }
        until { active.get()?.ids() == setOf(mineAtQ) && atP.get()?.ids() == emptySet<String>() }
    }

    private fun List<Reservation>.ids() = map { it.uid }.toSet()

    /**
     * Writes a reservation that references the spot, subscription s and the user, and returns the
     * new document id. created() fails the test if the write did not succeed.
     */
    private fun reserve(uid: String, spot: String): String = created(runBlocking {
        firestore().create(Category.Reservations(""), ReservationData(parkingSpot = doc("parkingSpots/$spot"), subscription = doc("users/$uid/subscriptions/s"), user = doc("users/$uid")))
    }).id
}
