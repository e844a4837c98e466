/*
 * For each authentication state, streams the reservations whose parking-spot field equals the
 * given reference to a collector. Logged-in users get active documents from their own reservations
 * query, and a logged-out state gets a single empty list.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Reservation
import bike.x.shared.util.queryDocumentByState
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

private class ReservationsAtFlatMapper(
    private val reservations: ReservationsServiceImpl,
    private val reference: DocumentReference
) {
    suspend fun invoke(collector: FlowCollector<List<Reservation>>, state: AuthUserState) {
        // Query errors go to the service's snapshot error handler. mapLatest cancels a mapping
        // still in progress when a newer snapshot list arrives.
        val flow: Flow<List<Reservation>> = when (state) {
            is AuthUserState.LoggedIn ->
                ParkingSpotReservationsFlow(
                    queryDocumentByState(
                        FirestoreService.Category.Reservations(state.user.uid).query()
                            .where(FirestoreService.Field.PARKING_SPOT.value, reference),
                        DocumentState.ACTIVE
                    ).snapshots.catch(
                        reservations.firestoreService.collectionSnapshotErrorHandler()
                    ), reservations.firestoreService
                ).mapLatest(
                    ReservationListMapper()
                )
            AuthUserState.NotLoggedIn -> flowOf(listOf())
        }
        // This call returns only after the chosen flow completes or the caller is cancelled.
        collector.emitAll(flow)
    }
}
