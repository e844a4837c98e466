package bike.x.shared.models.journey

import bike.x.shared.models.AppVariant
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.isEmpty
import com.splendo.kaluga.state.State
import org.koin.core.component.KoinComponent

/**
 * State for active journeys and reservations
 */
sealed class ActiveJourneysState : State(), KoinComponent {

    /**
     * Empty state when no journeys are present
     */
    object Empty : ActiveJourneysState()

    /**
     * Type for journeys. Can either be active or finished
     */
    data class Journeys(
        val newAddition: Set<ActiveJourney>? = null,
        val active: Set<ActiveJourney>,
        val finished: Set<ActiveJourney>,
    ) : ActiveJourneysState() {

        /**
         * Removes a [Journey] from the list of finished [Journey]
         * @param journeyId the id of the [Journey] to be removed
         */
        fun remove(journeyId: String) = suspend {
            Journeys(
                newAddition = null,
                active = active,
                finished = finished.filter { it.journeyId != journeyId }.toSet(),
            )
        }

        /**
         * Removes all finished journeys
         */
        fun removeAll() = suspend {
            Journeys(
                newAddition = null,
                active = active,
                finished = emptySet(),
            )
        }
    }

    // Resolved lazily from the root Koin scope
    val appVariant: AppVariant by lazy {
        getKoin().scopeRegistry.rootScope.get<AppVariant>(AppVariant::class, null, null)
    }

    /**
     * Merges new [Journey] changes into the old state
     * @param changes the new [Journey] changes
     */
    fun merge(changes: FirestoreService.ActiveToRemovedDocuments<ActiveJourney>) = if (changes.isEmpty) {
        // An empty change set resets to Empty, dropping any finished journeys kept so far.
        suspend { Empty }
    } else {
        when (this) {
            is Empty -> suspend {
                Journeys(
                    active = changes.active.toSet(),
                    finished = changes.removed.toSet(),
                )
            }
            is Journeys -> {
                // Newly removed journeys join the finished set before the limit is applied.
                val finishedJourneys = finished + changes.removed

                // cancel out most recent journeys so that max amount of journeys are present in the app
                val excessJourneys = (changes.active.count() + finishedJourneys.count() - appVariant.maxJourneysAndReservations).coerceAtLeast(0)
                // Sorted oldest first with null timestamps first, so dropLast trims the newest
                // finished entries. E.g. limit 5, 3 active, 4 finished: excess 2, two newest
                // finished dropped.
                val newFinishedJourneys = finishedJourneys.sortedBy { it.creationTimestamp?.seconds }.dropLast(excessJourneys)
                // Removal is applied after the union, so an id reported both active and removed
                // ends up absent.
                val activeJourneys = changes.active.toSet() + active - changes.removed

                suspend {
                    // newAddition holds this change's whole active batch, not just journeys new to
                    // the state.
                    Journeys(
                        newAddition = changes.active.toSet(),
                        active = activeJourneys,
                        finished = newFinishedJourneys.toSet(),
                    )
                }
            }
        }
    }
}
