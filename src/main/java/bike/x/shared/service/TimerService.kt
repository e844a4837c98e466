/*
 * A read-only view of a ticking clock; starting and stopping it belong to TimerServiceManaged.
 */
package bike.x.shared.service

import kotlinx.coroutines.flow.Flow

interface TimerService {
    /**
     * The current time in milliseconds, emitted again on every tick.
     */
    val tick: Flow<Long>
}
