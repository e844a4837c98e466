/*
 * Helpers shared by the rules tests. They sign a user in to the Firebase that the tests use and
 * write journeys through the app's FirestoreService from Koin. They also unwrap PerformActionState
 * results, copy a Flow's latest value into an AtomicReference, and poll a condition while idling
 * Robolectric's main looper. Tests pair latest() with until(), so values delivered through the
 * main looper get a chance to arrive between checks.
 */
package bike.x.rules

import bike.x.shared.models.data.JourneyData
import bike.x.shared.models.data.UserData
import bike.x.shared.service.FirestoreService
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.firestore
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLooper

/** Signs [email] in (an account and its users/<uid> document, as sign-up leaves them); returns the uid. */
internal fun signIn(email: String, verified: Boolean = true): String = runBlocking {
    val auth = Firebase.auth
    // Creating the account fails when the email already has one, for example from an earlier test,
    // so the code falls back to signing in with the same password.
    val uid = (runCatching { auth.createUserWithEmailAndPassword(email, "secret1") }.getOrNull()
        ?: auth.signInWithEmailAndPassword(email, "secret1")).user!!.uid
    if (verified) {
        auth.markEmailVerified(email)
        // reload() refreshes currentUser so that it reflects the verified flag just set.
        auth.currentUser!!.reload()
    }
    // Writes the users document with the same verified flag and merchant list; the false argument
    // overwrites any earlier copy instead of merging.
    Firebase.firestore.batch().set(doc("users/$uid"), UserData(uid, email, verified, null, null, "en", listOf("sightseeingbike")), false).commit()
    uid
}

internal fun doc(path: String): DocumentReference = Firebase.firestore.document(path)

/** An active journey of [uid] on [bike], written by the app's own FirestoreService. */
internal fun startJourney(uid: String, bike: String): JourneyData = JourneyData(
    bike = doc("bikes/$bike"), merchant = "sightseeingbike", reservation = doc("reservations/r-$bike"),
    startParkingSpot = doc("parkingSpots/P"), subscription = doc("users/$uid/subscriptions/s"), user = doc("users/$uid"),
).also { it.documentID = created(runBlocking { firestore().create(FirestoreService.Category.Journeys(""), it) }).id }

/**
 * Resolves the service from the global Koin container, so Koin must already be started.
 */
internal fun firestore(): FirestoreService = GlobalContext.get().get()

/**
 * Any state other than Success throws ClassCastException, which fails the test at the write.
 */
internal fun <T> created(result: PerformActionState<T>): T = (result as PerformActionState.Success).value

/** The flow's latest value, collected in [scope]. */
internal fun <T> Flow<T>.latest(scope: CoroutineScope) = AtomicReference<T?>().also { ref -> scope.launch { collect { ref.set(it) } } }

/** Runs the main looper until [condition] holds (10 s at most). */
internal fun until(condition: () -> Boolean) {
    // The deadline is fixed before the first check, so slow conditions share one 10 s budget.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Throws IllegalStateException once 10 s have passed without the condition holding.
        check(System.currentTimeMillis() < end) { "Condition not met within 10 s" }
        ShadowLooper.idleMainLooper()
        // The short sleep lets work on other threads make progress between polls.
        Thread.sleep(5)
    }
}
