/*
 * Publishes the current epoch time in milliseconds on a flow, refreshed every intervalMillis while
 * running. start begins a java.util.Timer that fires immediately; repeat calls do nothing until
 * stop cancels and clears it.
 */
package bike.x.shared.util

import com.splendo.kaluga.base.utils.Date

import java.util.Timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class TickTimer(private val intervalMillis: Long) {
    private var timer: Timer? = null
    /**
     * Seeded with creation time so collectors get a value before start.
     */
    private val _tick: MutableStateFlow<Long> = MutableStateFlow(Date.now().millisecondSinceEpoch)
    val tick: Flow<Long> get() = _tick

    val isRunning get() = timer != null
    
    fun start(scope: CoroutineScope) {
        if (isRunning) {
            return
        }

        timer = kotlin.concurrent.timer(initialDelay = 0, period = intervalMillis) {
            _tick.value = Date.now().millisecondSinceEpoch
        }
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }
}
