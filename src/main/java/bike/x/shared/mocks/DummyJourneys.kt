/*
 * Holds two sample journeys for the mock user, both active and created at the same instant. They
 * point at bikes 1001 and 1002 and start at spot "foo". Both share reservation "1" and
 * subscription "1", stored under the mock user's id.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData
import bike.x.shared.service.FirestoreService.Category.Bikes
import bike.x.shared.service.FirestoreService.Category.ParkingSpots
import bike.x.shared.service.FirestoreService.Category.Reservations
import bike.x.shared.service.FirestoreService.Category.Subscriptions
import bike.x.shared.service.FirestoreService.Category.Users
import dev.gitlive.firebase.firestore.timestampWith

internal object DummyJourneys {

  /**
   * The timestamp is seconds since the Unix epoch with zero nanoseconds. The user, reservation and
   * subscription paths all take their id from the mock auth user, so they follow it if that user
   * changes.
   */
  val journeys = listOf(
    Journey(
      JourneyData(
        documentID = "1",
        bike = Bikes("mock").document("1001"),
        startParkingSpot = ParkingSpots("mock").document("foo"),
        merchant = "x.bike.mock",
        reservation = Reservations(UserAuthServiceMock.user.uid).document("1"),
        subscription = Subscriptions(UserAuthServiceMock.user.uid).document("1"),
        user = Users.document(UserAuthServiceMock.user.uid),
        creationTimestamp = timestampWith(1613646377L, 0),
        active = true,
      )
    ),
    Journey(
      JourneyData(
        documentID = "2",
        bike = Bikes("mock").document("1002"),
        startParkingSpot = ParkingSpots("mock").document("foo"),
        merchant = "x.bike.mock",
        reservation = Reservations(UserAuthServiceMock.user.uid).document("1"),
        subscription = Subscriptions(UserAuthServiceMock.user.uid).document("1"),
        user = Users.document(UserAuthServiceMock.user.uid),
        creationTimestamp = timestampWith(1613646377L, 0),
        active = true,
      )
    ),
  )
}
