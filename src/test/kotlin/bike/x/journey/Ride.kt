package bike.x.journey

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import bike.x.shared.models.data.*
import bike.x.shared.models.lock.AxaLockConstants.UUID
import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import com.splendo.kaluga.bluetooth.Characteristic
import com.splendo.kaluga.bluetooth.FakeBluetoothDevices
import com.splendo.kaluga.bluetooth.Service
import com.splendo.kaluga.bluetooth.device.Device
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.WriteBatch
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A rider on a journey, as the backend and the bike hold it: signed in with permissions granted, a plan of [planType],
 * spots s1 ("Station", where bike 0042 was taken) and s2 ("Harbour"), and journey j1 on bike 0042 whose AXA
 * [lock] "AXA:1234AB" (document locks/l1) is near, its ring in state [ring].
 */
class Ride(planType: String = "sightseeingbike", backToOne: Boolean = false, startedHoursAgo: Int = 0, ring: Int = 0x00) {
    /**
     * Every document written or read here goes through this Firestore instance.
     */
    private val db = Firebase.firestore
    private fun ref(path: String) = db.document(path)

    /**
     * A field initializer, so the lock is registered before the init block seeds the backend.
     */
    val lock = NearbyLock("AA:BB:CC:DD:EE:FF", "AXA:1234AB", ring)
    /** The values written to the locks, as hex (e.g. "e1"). */
    val writes get() = FakeBluetoothDevices.writes.map { "%02x".format(it.value[0]) }

    init {
        // Location and Bluetooth permissions are granted up front, so the app never asks for them.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        runBlocking {
            // Creating the account fails when an earlier test already made it. runCatching turns
            // that failure into null, so the rider signs in instead, and either way uid is the
            // rider's.
            val uid = (runCatching { Firebase.auth.createUserWithEmailAndPassword("journey.rider@x.bike", "secret1") }.getOrNull()
                ?: Firebase.auth.signInWithEmailAndPassword("journey.rider@x.bike", "secret1")).user!!.uid
            // Marking the e-mail verified and then reloading makes the current user report it as
            // verified.
            Firebase.auth.markEmailVerified("journey.rider@x.bike")
            Firebase.auth.currentUser!!.reload()
            val user = ref("users/$uid"); val pool = ref("pools/p1"); val plan = ref("subscriptionPlans/plan1")
            val sub = ref("users/$uid/subscriptions/sub1")
            // Seconds since the epoch minus the given hours: a value of 26 moves the start back
            // 93,600 s. The 3600L keeps the product a Long.
            val started = Timestamp(System.currentTimeMillis() / 1000 - startedHoursAgo * 3600L, 0)
            db.batch().apply {
                set(user, UserData(null, "journey.rider@x.bike", true, null, null, "en", listOf("sightseeingbike"), active = true))
                set(sub, SubscriptionData(client = "bike.x.sightseeing", subscriptionPlan = plan, active = true))
                set(plan, SubscriptionPlanData(null, merchant = "sightseeingbike", name = "Ride", pools = listOf(pool),
                    reservationLifetime = 15, type = planType, valid = true, active = true))
                set(ref("subscriptionPlans/plan1/paymentConfigurations/c1"), PaymentConfigurationData(null, "EUR",
                    mapOf("standard" to PaymentData(10.0, PaymentDataType.DIRECT, false, 1.0, 1800, 0.5, 3600))))
                set(pool, PoolData(null, "Centre"))
                set(ref("paymentInfos/${uid}_sightseeingbike"), PaymentInfoData(null, PaymentState.VALID))
                // Each spot sits at its at() point. The fourth value is true only for s1, and only
                // when backToOne is set.
                SPOTS.forEach { (id, name) -> set(ref("parkingSpots/$id"), ParkingSpotData(null, name, "$name 1", backToOne && id == "s1",
                    description = name, location = LocationData(100, geoPoint = at(id)), merchant = "sightseeingbike", pool = pool, active = true)) }
                // Bike 0042 is out on the journey, so it has no parking spot. Its lock's device id
                // is the name's part after the colon, lowercased.
                bike("0042", null, "l1", "1234ab")
                set(ref("reservations/r1"), ReservationData(null, ref("parkingSpots/s1"), "standard", sub, null, user, active = false))
                set(ref("journeys/j1"), JourneyData(null, ref("bikes/0042"), "sightseeingbike", ref("reservations/r1"), ref("parkingSpots/s1"),
                    subscription = sub, user = user, activationTimestamp = started, active = true, creationTimestamp = started))
                // The batch applies its writes in order, so this update lands on the configuration
                // set above and leaves it active.
                update(ref("subscriptionPlans/plan1/paymentConfigurations/c1"), "active" to true)
            }.commit()
        }
        // The starting fix is at neither spot (s1 is at 52.37, 4.89), so tests call standAt with
        // at() to place the rider at one.
        standAt(GeoPoint(52.0, 4.0))
    }

    /** Bike [id] parked at s1, its lock [mac]/[name] near with the ring closed. */
    fun parkedBike(id: String, mac: String, name: String): NearbyLock {
        // Same derivation as for 0042: the name AXA:5678CD gives device id 5678cd, and the lock
        // document is l0007.
        runBlocking { db.batch().apply { bike(id, "s1", "l$id", name.substringAfter(":").lowercase()) }.commit() }
        // The lock starts with ring 0x01, closed, as a parked bike's would.
        return NearbyLock(mac, name, 0x01)
    }

    /** Writes bike [id] (parked at [spot] when given) with its lock document [lock] (device id [deviceId]) and its keys. */
    private fun WriteBatch.bike(id: String, spot: String?, lock: String, deviceId: String) {
        set(ref("bikes/$id"), BikeData(null, lock = ref("locks/$lock"), parkingSpot = spot?.let { ref("parkingSpots/$it") }, pool = ref("pools/p1"), active = true))
        set(ref("locks/$lock"), LockData(null, "", "axa", deviceId))
        // As with the payment configuration, this update follows the set in the same batch, so the
        // lock document ends up active.
        update(ref("locks/$lock"), "active" to true)
        set(ref("locks/$lock/keys/k1"), LockKeyData(null, "e1-e2", listOf("c1", "c2", "c3"), 1, active = true))
        set(ref("locks/$lock/keys/k2"), LockKeyData(null, "e3", listOf("c4"), 2, active = true))
    }

    /** The phone reports this position (GPS), as the location replacement reads it from Android's LocationManager. */
    fun standAt(point: GeoPoint) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        // A GPS fix at the given point, stamped with the current time.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = point.latitude; longitude = point.longitude; time = System.currentTimeMillis()
        })
    }

    /**
     * A missing document reads as an empty map, so field lookups give null instead of throwing.
     */
    fun document(path: String): Map<String, Any?> = runBlocking { ref(path).get().android.data.orEmpty() }

    companion object {
        val SPOTS = mapOf("s1" to "Station", "s2" to "Harbour")
        /**
         * Any id other than s1 gets Harbour's point.
         */
        fun at(spot: String) = if (spot == "s1") GeoPoint(52.37, 4.89) else GeoPoint(52.38, 4.90)
    }
}

/** Waits (up to 20 s) until [text] is on screen. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) =
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Lets [seconds] pass on the main thread's clock (the lock's waits and time-outs run there). */
fun ComposeTestRule.pass(seconds: Long) {
    // Idling first lets pending composition post its delayed work before the clock moves.
    waitForIdle()
    // Runs every main looper task that falls due within the span, so delays and time-outs
    // scheduled there fire.
    ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    // Idling again lets the UI settle on whatever those tasks changed.
    waitForIdle()
}

/**
 * An AXA lock near the phone, supplied to the Bluetooth stand-in. Its [state] byte holds the ring in the low nibble
 * (0 open, 8 open but not latched, 1 closed) and the chain in the high one (8 in); a pass key written to it moves
 * the ring as [answer] says (open <-> closed; null: no answer).
 */
class NearbyLock(mac: String, name: String, ring: Int) {
    /**
     * The state characteristic starts at the given ring byte.
     */
    private val stateByte = Characteristic(UUID.STATE, byteArrayOf(ring.toByte()))
    /**
     * Each assignment also pushes the byte through the characteristic, so the app sees the ring
     * move. Tests use this to close a lock by hand.
     */
    var state = ring
        set(value) { field = value; stateByte.simulateValue(byteArrayOf(value.toByte())) }
    /**
     * By default the ring flips and the chain nibble is kept: 0x01 gives 0x00, 0x00 or 0x08 give
     * 0x01, and 0x81 gives 0x80.
     */
    var answer: (Int) -> Int? = { if (it and 0x0F == 1) it and 0xF0 else it and 0xF0 or 1 }

    init {
        val control = Characteristic(UUID.CONTROL)
        // Only writes whose first byte has the high nibble 0xC, such as pass keys c1 and c4,
        // consult answer. eKey bytes like e1 leave the ring alone, and a null answer leaves state
        // unchanged.
        control.onWrite = { value -> if (value[0].toInt() and 0xF0 == 0xC0) answer(state)?.let { state = it } }
        // The device exposes one service that holds both the state and the control
        // characteristics.
        FakeBluetoothDevices.add(Device(mac, name, Service(UUID.SERVICE, stateByte, control)))
    }
}
