/*
 * Turns an auth state into a stream of reservation lists and pushes every list into the given
 * collector. A logged-in user gets a live query over their reservation documents, filtered to
 * ACTIVE. Snapshot errors go to fetchCollectionSnapshotErrorHandler before the results pass
 * through activeReservationsFlow and activeReservationsMapper. A logged-out user gets one empty
 * list.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.Reservation
import bike.x.shared.util.queryDocumentByState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

class ActiveReservationsTransform(private val reservations: ReservationsServiceImpl) {
    suspend operator fun invoke(collector: FlowCollector<List<Reservation>>, authState: AuthUserState) {
        val flow = when (authState) {
            is AuthUserState.LoggedIn -> {
                val firestoreService = reservations.firestoreService
                val category = FirestoreService.Category.Reservations(authState.user.uid)

                val query = queryDocumentByState(category.query(), DocumentState.ACTIVE)

                query.snapshots.catch(
                    fetchCollectionSnapshotErrorHandler()
                )
                    .activeReservationsFlow(firestoreService)
                    .mapLatest(activeReservationsMapper())
            }
            AuthUserState.NotLoggedIn -> flowOf(listOf())
        }
        // Suspends for as long as the chosen flow keeps emitting, so a logged-in caller stays here
        // while snapshots continue.
        collector.emitAll(flow)
    }
}
