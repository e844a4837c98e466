/*
 * Holds three sample reservations for the mock user and a builder for a fourth. All of them point
 * at subscription "x.bike" under the "mock" path. Reservation "1" is at spot "bar", "2" and "3"
 * are at "baz", and "3" was created 300 seconds after the others.
 */
package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.service.FirestoreService.Category.ParkingSpots
import bike.x.shared.service.FirestoreService.Category.Subscriptions
import bike.x.shared.service.FirestoreService.Category.Users
import dev.gitlive.firebase.firestore.timestampWith

object DummyReservations {

  val reservations = listOf(
    Reservation(
      ReservationData(
        documentID = "1",
        parkingSpot = ParkingSpots("mock").document("bar"),
        subscription = Subscriptions("mock").document("x.bike"),
        user = Users.document(UserAuthServiceMock.user.uid),
        creationTimestamp = timestampWith(1613646377L, 0),
      )
    ),
    Reservation(
      ReservationData(
        documentID = "2",
        parkingSpot = ParkingSpots("mock").document("baz"),
        subscription = Subscriptions("mock").document("x.bike"),
        user = Users.document(UserAuthServiceMock.user.uid),
        creationTimestamp = timestampWith(1613646377L, 0),
      )
    ),
    Reservation(
      ReservationData(
        documentID = "3",
        parkingSpot = ParkingSpots("mock").document("baz"),
        subscription = Subscriptions("mock").document("x.bike"),
        user = Users.document(UserAuthServiceMock.user.uid),
        creationTimestamp = timestampWith(1613646677L, 0),
      )
    ),
  )

  /**
   * Always returns id "4" at spot "foo" with the same timestamp as the first two reservations.
   * Only the bike type changes, taken from the given BikeType's type value, so two calls give two
   * records with the same id.
   */
  fun newReservationData(bikeType: BikeType) = ReservationData(
    documentID = "4",
    parkingSpot = ParkingSpots("mock").document("foo"),
    subscription = Subscriptions("mock").document("x.bike"),
    user = Users.document(UserAuthServiceMock.user.uid),
    creationTimestamp = timestampWith(1613646377L, 0),
    bikeType = bikeType.type,
  )
}
