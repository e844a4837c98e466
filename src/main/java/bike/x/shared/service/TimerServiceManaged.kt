/*
 * The lifecycle half of the timer: start runs it in the given scope, and stop ends it.
 */
package bike.x.shared.service

import kotlinx.coroutines.CoroutineScope

interface TimerServiceManaged {
    fun start(scope: CoroutineScope)

    fun stop()
}
