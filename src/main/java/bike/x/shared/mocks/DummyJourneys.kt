package bike.x.shared.mocks

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.JourneyData
import bike.x.shared.service.FirestoreService.Category.Bikes
import bike.x.shared.service.FirestoreService.Category.ParkingSpots
import bike.x.shared.service.FirestoreService.Category.Reservations
import bike.x.shared.service.FirestoreService.Category.Subscriptions
import bike.x.shared.service.FirestoreService.Category.Users
import dev.gitlive.firebase.firestore.timestampWith

private object DummyJourneys {

  /**
   * The two journeys differ only in id and bike, 1001 versus 1002; spot, reservation, subscription
   * and creation time are shared.
   */
  val journeys = listOf(
    Journey(
      JourneyData(
        documentID = "1",
        bikeRef = Bikes("mock").document("1001"),
        parkingSpot = ParkingSpots("mock").document("foo"),
        provider = "x.bike.mock",
        reservationRef = Reservations(UserAuthServiceMock.user.uid).document("1"),
        subscription = Subscriptions(UserAuthServiceMock.user.uid).document("1"),
        userRef = Users.document(UserAuthServiceMock.user.uid),
        creationTimestamp = timestampWith(1613646377L, 0),
      )
    ),
    Journey(
      JourneyData(
        documentID = "2",
        bikeRef = Bikes("mock").document("1002"),
        parkingSpot = ParkingSpots("mock").document("foo"),
        provider = "x.bike.mock",
        reservationRef = Reservations(UserAuthServiceMock.user.uid).document("1"),
        subscription = Subscriptions(UserAuthServiceMock.user.uid).document("1"),
        userRef = Users.document(UserAuthServiceMock.user.uid),
        creationTimestamp = timestampWith(1613646377L, 0),
      )
    ),
  )
}
