/*
 * Builds the backend data and device state that the screen and view-model tests start from. Seed
 * writes Firestore documents in one batch per call, inside runBlocking. signedInWith signs up and
 * verifies a fresh auth user and writes that user's plan, pool, payment info, spots and bikes. It
 * returns the uid, which activeJourney and reservations need, so it must run before them. deviceAt
 * injects a GPS fix through Robolectric's shadow LocationManager. Ui wraps a Compose rule to wait
 * on text, to reach Koin's home navigator and to get the GoogleMap. eventually and watched do the
 * same polling for tests that drive services and view models with no screen.
 */
package bike.x.map

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import bike.x.R
import bike.x.shared.models.data.BikeData
import bike.x.shared.models.data.JourneyData
import bike.x.shared.models.data.LocationData
import bike.x.shared.models.data.ParkingSpotData
import bike.x.shared.models.data.PaymentInfoData
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.PoolData
import bike.x.shared.models.data.ReservationData
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.SubscriptionPlanData
import bike.x.shared.models.data.UserData
import bike.x.shared.navigation.HomeRoutingNavigator
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** What a run of the backend holds for one signed-in sightseeing user: plan, pool, spots and bikes, written to the in-memory Firestore. */
object Seed {
    /**
     * A getter, so Firebase.firestore is looked up at each use rather than once when Seed is first
     * loaded; pool below is likewise rebuilt as a fresh reference on each read.
     */
    private val db get() = Firebase.firestore
    /**
     * The one pool that plan1, every seeded spot and every seeded bike all point at.
     */
    private val pool get() = db.document("pools/pool1")

    /** Permissions granted, a verified user signed in with a valid subscription and payment, and [spots] with bikes of the given types; the user id. */
    fun signedInWith(vararg spots: Spot) = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Grants both location and both Bluetooth permissions on the shadow application before any
        // activity starts; PermissionsTest shows the app asks for these first when they are
        // missing.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        )
        val email = "rider${System.nanoTime()}@example.com" // accounts outlive a test
        // Creating the account also signs it in, which is why currentUser is non-null two lines
        // below.
        val uid = Firebase.auth.createUserWithEmailAndPassword(email, "secret123").user!!.uid
        Firebase.auth.markEmailVerified(email)
        // reload refreshes the signed-in user object so it reflects the verified flag set just
        // before.
        Firebase.auth.currentUser!!.reload()
        // One merchant id shared by the user's merchant list, the plan's merchant and type, and
        // every spot; the payment-info id below spells the same string out.
        val merchant = "sightseeingbike"
        // Every document goes into this batch, and nothing is written until the commit at the end.
        val batch = db.batch()
        batch.set(db.document("users/$uid"), UserData(null, email, true, null, null, "en", listOf(merchant), active = true), false)
        // The user's only subscription, with the fixed id sub1 that activeJourney and reservations
        // rely on; it links to plan1 by document reference.
        batch.set(db.document("users/$uid/subscriptions/sub1"), SubscriptionData(null, "bike.x.sightseeing", db.document("subscriptionPlans/plan1"), true, active = true), false)
        // plan1 lists the standard and e-bike types and pool1 as its only pool, the same pool
        // every spot and bike carries.
        batch.set(db.document("subscriptionPlans/plan1"), SubscriptionPlanData(null, listOf("standard", "e-bike"), merchant = merchant, name = "Day",
            pools = listOf(pool), reservationLifetime = 15, type = merchant, valid = true, active = true), false)
        batch.set(pool, PoolData(null, "Centre"), false)
        // Document id is the uid joined to the merchant id, in VALID state.
        batch.set(db.document("paymentInfos/${uid}_sightseeingbike"), PaymentInfoData(null, PaymentState.VALID), false)
        spots.forEach { spot ->
            val ref = db.document("parkingSpots/${spot.id}")
            // Each spot's two-line address and its description are built from its name, so spot
            // "Station" gets the description "By the Station", which ParkingSpotTest reads back
            // from the screen.
            batch.set(ref, ParkingSpotData(null, spot.name, "${spot.name} street 1\nBreda", description = "By the ${spot.name}",
                location = LocationData(50, null, spot.at), merchant = merchant, pool = pool, active = true), false)
            // Bike ids are the spot id, a dash and the bike's index: the first bike at "station"
            // is "station-0", the id activeJourney assumes.
            spot.bikes.forEachIndexed { i, type ->
                batch.set(db.document("bikes/${spot.id}-$i"), BikeData(null, null, ref, pool = pool, type = type, active = true), false)
            }
        }
        batch.commit()
        // The last expression of the lambda, so runBlocking, and with it signedInWith, returns the
        // new uid.
        uid
    }

    /** The backend's record of a ride the user started at [spotId] with its first bike (its reservation used up). */
    fun activeJourney(uid: String, spotId: String) = runBlocking {
        val batch = db.batch()
        // The three references are destructured in the order listed: spot, the user's sub1
        // subscription, user. They assume signedInWith already wrote them under this uid.
        val (spot, subscription, user) = listOf("parkingSpots/$spotId", "users/$uid/subscriptions/sub1", "users/$uid").map { db.document(it) }
        // A reservation with a fixed id, stored inactive, that the journey below links to as the
        // one it consumed.
        batch.set(db.document("reservations/used"), ReservationData(null, spot, "standard", subscription, null, user, active = false), false)
        // Journey ride1 uses bike spotId-0, the first bike signedInWith created at that spot.
        // Because both ids are fixed, a second call overwrites the same reservation and journey.
        batch.set(db.document("journeys/ride1"), JourneyData(null, db.document("bikes/$spotId-0"), "sightseeingbike", db.document("reservations/used"),
            spot, subscription = subscription, user = user, active = true), false)
        batch.commit()
    }

    /** Reservations of the user's at [spotId], one per entry: active, or cancelled (deactivated). */
    fun reservations(uid: String, spotId: String, active: List<Boolean>, type: String = "standard") = runBlocking {
        val batch = db.batch()
        // One new reservation per Boolean: List(6) { true } + false adds six active reservations
        // and one cancelled.
        active.forEach {
            batch.set(db.collection("reservations").document(), ReservationData(null, db.document("parkingSpots/$spotId"), type,
                db.document("users/$uid/subscriptions/sub1"), null, db.document("users/$uid"), active = it), false)
        }
        batch.commit()
    }

    /**
     * A spot to seed. id becomes the parkingSpots document id and the bike-id prefix, and name
     * feeds the title, address and description. bikes holds one type string per bike, and an empty
     * list gives a spot with no bikes.
     */
    data class Spot(val id: String, val name: String, val at: GeoPoint, val bikes: List<String> = emptyList())

    /** The device reports this position (GPS), as the location replacement reads it from Android's LocationManager. */
    fun deviceAt(point: GeoPoint) {
        /**
         * The shadow of this manager lets the test inject a fix that listeners registered with it
         * receive.
         */
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the app asks for updates at most once a second
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = point.latitude; longitude = point.longitude; time = System.currentTimeMillis()
            // Both the wall clock and the elapsed-realtime clock are stamped with now, so each fix
            // is newer than any earlier one from deviceAt.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(manager).simulateLocation(location)
    }
}

/** The running app as a user sees it: its map, texts and routing. */
class Ui(private val compose: AndroidComposeTestRule<*, out ComponentActivity>) {
    /**
     * A getter that looks the navigator up in Koin's global container at each read.
     */
    val home get() = GlobalContext.get().get<HomeRoutingNavigator>()

    /** Waits (running the main looper, where the map and the view models work) until [condition] holds. */
    fun until(condition: () -> Boolean) = compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); condition() }

    /**
     * Exact full-text match, not substring, so the text must be a node's whole text; it fails once
     * until's 20 s timeout passes.
     */
    fun waitFor(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * getMapAsync hands the map over through a callback that may run later on the main looper, so
     * the method polls with until, which runs the looper, until the callback has stored the map.
     */
    fun map(): GoogleMap {
        var map: GoogleMap? = null
        // Needs the activity's layout to contain a MapView with id map_fragment; the !! throws
        // otherwise.
        compose.activity.findViewById<MapView>(R.id.map_fragment)!!.getMapAsync { map = it }
        until { map != null }
        return map!!
    }
}

/** For tests without a screen: runs the main looper (where the services and view models work) until [read] gives a value that [ok] accepts. */
fun <T> eventually(read: () -> T, ok: (T) -> Boolean): T {
    // Up to 200 rounds of idling the main looper and then reading, returning the first accepted
    // value. Unlike Ui.until there is no clock timeout, only this round count.
    repeat(200) { ShadowLooper.idleMainLooper(); read().let { if (ok(it)) return it } }
    // read runs once more to build the message, so the value reported can differ from the last one
    // checked.
    throw AssertionError("never accepted; last value ${read()}")
}

/** The flow's latest value (null before the first), collected in [scope] on the main looper. */
fun <T> Flow<T>.watched(scope: CoroutineScope): StateFlow<T?> = stateIn(scope, SharingStarted.Eagerly, null)
