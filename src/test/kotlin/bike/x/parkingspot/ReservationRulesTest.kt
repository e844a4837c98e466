/*
 * Checks the reservation rules by driving view models and services directly, with no screen. Each
 * test seeds Firestore through Seed and builds view models for spot "station". It then polls their
 * state flows with eventually while the main looper runs. Flows that need collecting become
 * StateFlows through watched in scope, and stop cancels that scope after each test. reservations
 * reads Firestore back to confirm what was actually written.
 */
package bike.x.parkingspot

import bike.x.AppTest
import bike.x.map.Seed
import bike.x.map.eventually
import bike.x.map.watched
import bike.x.shared.models.BikeType
import bike.x.shared.models.data.ReservationData
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.LocationService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.viewModels.parkingSpot.ParkingSpotViewModel
import bike.x.shared.viewModels.reservation.MultiReservationRowViewModel
import bike.x.shared.viewModels.reservation.MultiReservationViewModel
import bike.x.shared.viewModels.reservation.ReservationButtonViewModel
import com.google.firebase.firestore.GeoPoint
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext

class ReservationRulesTest : AppTest() {
    /**
     * A getter, so Koin's global container is fetched at each use.
     */
    private val koin get() = GlobalContext.get()
    /**
     * MainScope dispatches on the main thread, so its coroutines progress only while eventually
     * idles the main looper.
     */
    private val scope = MainScope()
    private val station = GeoPoint(51.595, 4.780)

    @After
    fun stop() = scope.cancel()

    private fun reservations() = runBlocking {
        // first() takes one snapshot of the whole collection and decodes every document as
        // ReservationData.
        Firebase.firestore.collection("reservations").snapshots.first().documents.map { it.data<ReservationData>() }
    }

    @Test
    fun reservingNeedsAFreeBikeAndRoomUnderSixAndACancelledReservationFreesBoth() {
        val uid = Seed.signedInWith(Seed.Spot("station", "Station", station, List(7) { "standard" }))
        // Seven standard bikes with six active reservations and one cancelled: one bike is still
        // free, but the user already holds six reservations.
        Seed.reservations(uid, "station", active = List(6) { true } + false)
        val button = ReservationButtonViewModel("station")
        val spot = ParkingSpotViewModel("station")
        // The button reports no bikes available while the six reservations are held, even though
        // one of the seven bikes is free.
        eventually({ listOf(button.titleText, button.subtitleText).map { it.stateFlow.value } }) { it == listOf("No bikes available", "") }
        eventually({ spot.isReservationButtonVisible.stateFlow.value }) { !it } // one bike free, but six reservations held

        // Collected eagerly in scope, so active.value keeps updating while eventually runs the
        // looper.
        val active = koin.get<ReservationsService>().activeReservations.watched(scope)
        // Waits until all six active reservations are seen, then takes the first one to cancel.
        val reservation = eventually({ active.value }) { it?.size == 6 }!!.first()
        // Launched in scope, so the cancel proceeds as eventually idles the looper.
        scope.launch { reservation.cancel() }
        // After the cancel, five reservations are held and two of the seven bikes are free.
        eventually({ listOf(button.titleText, button.subtitleText).map { it.stateFlow.value } }) { it == listOf("Reserve a bike", "Available bikes: 2") }
        assertEquals(true, button.isEnabled.stateFlow.value)
        eventually({ spot.isReservationButtonVisible.stateFlow.value }) { it }
        // partition separates active from inactive: five active, and two inactive (the seeded
        // cancelled one plus the one just cancelled).
        assertEquals(listOf(5, 2), reservations().partition { it.active == true }.toList().map { it.size })
    }

    @Test
    fun aSpotNoPlanCoversOffersNoBikeTypeAndNoSubscription() {
        // The spot has no bikes. The queries ask about "elsewhere", a spot id never seeded, so no
        // plan covers it.
        Seed.signedInWith(Seed.Spot("station", "Station", station))
        val subscriptions = koin.get<SubscriptionsService>()
        val types = subscriptions.availableBikeTypesAtParkingSpot("elsewhere").watched(scope)
        // async takes only the first value of the subscription flow; null means no subscription.
        val subscription = scope.async { subscriptions.subscriptionForParkingSpot("elsewhere", BikeType.STANDARD).first() }
        eventually({ types.value }) { it == emptySet<BikeType>() }
        // Waits for completion first, because getCompleted throws on a Deferred that has not
        // finished.
        eventually({ subscription.isCompleted }) { it }
        assertNull(subscription.getCompleted())
    }

    @Test
    fun outsideTheSpotBikesAreReservedEvenWhenNoneIsFreeAndInsideTheyAreSelected() {
        Seed.signedInWith(Seed.Spot("station", "Station", station))
        // The location service is started in scope before the first fix is injected.
        koin.get<LocationService>().start(scope)
        // The same south-west position as in ParkingSpotTest, which counts as away from the spot.
        Seed.deviceAt(GeoPoint(51.5925, 4.778))
        val spot = ParkingSpotViewModel("station")
        eventually({ spot.bottomLabelText.stateFlow.value }) { it == "Move closer to this parking spot to take a bike" }
        eventually({ spot.isReservationButtonVisible.stateFlow.value to spot.isSelectBikeButtonVisible.stateFlow.value }) { it == (true to false) }
        // At the spot itself the reserve button gives way to bike selection.
        Seed.deviceAt(station)
        eventually({ spot.isReservationButtonVisible.stateFlow.value to spot.isSelectBikeButtonVisible.stateFlow.value }) { it == (false to true) }
    }

    @Test
    fun eachTypeCountsUpToItsFreeBikesAndTheSelectionIsReserved() {
        // Two standard bikes and one e-bike.
        val uid = Seed.signedInWith(Seed.Spot("station", "Station", station, listOf("standard", "standard", "e-bike")))
        val updates = mutableListOf<Pair<Int, BikeType>>()
        // The callback records each count and type the row reports.
        val eBikes = MultiReservationRowViewModel("station", BikeType.E_BIKE) { count, type -> updates += count to type }
        // One e-bike is free and none is chosen yet: plus is enabled, minus is not.
        eventually({ eBikes.isPlusButtonEnabled.stateFlow.value to eBikes.isMinusButtonEnabled.stateFlow.value }) { it == (true to false) }
        eBikes.onPlusPressed()
        // One press reaches the single free e-bike, so plus turns off and minus turns on.
        eventually({ eBikes.isPlusButtonEnabled.stateFlow.value to eBikes.isMinusButtonEnabled.stateFlow.value }) { it == (false to true) }
        // The row reported the new count once, with its type.
        assertEquals(listOf(1 to BikeType.E_BIKE), updates)

        // The navigator starts in MultiReservation, and reserving should bring it back to Root.
        val navigator = ParkingSpotRoutingNavigator(ParkingSpotRoutingNavigator.RoutingState.MultiReservation)
        val multi = MultiReservationViewModel("station", navigator)
        // Both seeded types are offered, standard first.
        eventually({ multi.bikeTypesFlow.stateFlow.value }) { it == listOf(BikeType.STANDARD, BikeType.E_BIKE) }
        multi.updateReservations(1, BikeType.E_BIKE)
        multi.updateReservations(2, BikeType.STANDARD)
        // One e-bike plus two standard bikes makes 3.
        eventually({ multi.buttonTitle.stateFlow.value to multi.isReserveButtonEnabled.stateFlow.value }) { it == ("Reserve 3 bikes" to true) }
        multi.updateReservations(0, BikeType.STANDARD) // replaces the standard count
        // The standard count is now 0, leaving the one e-bike.
        eventually({ multi.buttonTitle.stateFlow.value }) { it == "Reserve 1 bike" }
        multi.onReservePressed()
        eventually({ navigator.routingState.value }) { it == ParkingSpotRoutingNavigator.RoutingState.Root }
        // Only the e-bike reservation was written, active and linked to this user's document.
        assertEquals(listOf(Triple("e-bike", true, "users/$uid")), reservations().map { Triple(it.bikeType, it.active, it.user.path) })
        // A new e-bike row is disabled now that the only e-bike is reserved.
        eventually({ MultiReservationRowViewModel("station", BikeType.E_BIKE) { _, _ -> }.isEnabled.stateFlow.value }) { !it }
    }
}
