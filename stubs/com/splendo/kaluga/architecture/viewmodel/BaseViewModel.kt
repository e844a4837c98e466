// Replacement for the Kaluga library (not served here): architecture.viewmodel BaseViewModel, only the members this
// project calls. An androidx ViewModel, so Koin's viewModel{} and Compose can own it.
package com.splendo.kaluga.architecture.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * [coroutineScope] lives until the view model is cleared. Between [didResume] and [didPause] a child scope is
 * handed to [onResume]; it is cancelled on pause.
 * @param immediate run [coroutineScope] on Dispatchers.Main.immediate instead of Dispatchers.Main.
 */
open class BaseViewModel(immediate: Boolean = false) : ViewModel() {

    val coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + if (immediate) Dispatchers.Main.immediate else Dispatchers.Main)

    private var resumedScope: CoroutineScope? = null

    /** Called by the lifecycle owner (activity or composable) when it resumes. */
    fun didResume() {
        resumedScope?.cancel()
        val scope = CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext[Job]))
        resumedScope = scope
        onResume(scope)
    }

    /** Called by the lifecycle owner when it pauses. */
    fun didPause() {
        onPause()
        resumedScope?.cancel()
        resumedScope = null
    }

    /** [scope] is active until the next pause. */
    open fun onResume(scope: CoroutineScope) {}

    open fun onPause() {}

    override fun onCleared() {
        resumedScope?.cancel()
        resumedScope = null
        coroutineScope.cancel()
        super.onCleared()
    }
}
