/*
 * Implements both timer interfaces over one TickTimer, so readers of tick and the owner calling
 * start and stop share the same timer state.
 */
package bike.x.shared.service

import bike.x.shared.models.TimeConstants
import bike.x.shared.util.TickTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * Ticks once a second while started.
 */
class TimerServiceImpl : TimerService, TimerServiceManaged {

    private val timer = TickTimer(TimeConstants.SECOND.milliseconds.toLong())

    /**
     * A getter, so each read returns the timer's current tick flow.
     */
    override val tick: Flow<Long> get() = timer.tick

    override fun start(scope: CoroutineScope) = timer.start(scope)

    override fun stop() = timer.stop()
}
