/*
 * Backs one reservation row with a fixed id and title, a countdown label recomputed on each shared
 * timer tick, and a cancel action run in the view model's coroutine scope.
 */
package bike.x.shared.viewModels.reservation

import bike.x.shared.models.data.Reservation
import bike.x.shared.service.TimerService
import bike.x.shared.util.asDuration

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class ReservationRowViewModel(private val reservation: Reservation) : BaseViewModel(), KoinComponent {
    /**
     * Resolved from Koin on first access, which already happens during construction because the
     * timeLabelText initializer reads tick.
     */
    private val timerService: TimerService by lazy { getKoin().get() }
    val uid = reservation.uid
    val title = reservation.bikeType.localizedValue()

    // Recomputes the remaining time on every timer tick
    val timeLabelText: FlowInitializedObservable<String> = timerService.tick
        .mapLatest { reservation.timeLeft().asDuration() }
        .toInitializedObservable(initialValue = "", coroutineScope = coroutineScope)

    fun cancel() {
        // Returns at once without waiting for the cancellation to finish.
        coroutineScope.launch {
            reservation.cancel()
        }
    }
}
