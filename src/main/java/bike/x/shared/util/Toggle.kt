/*
 * Flips a Boolean held in a MutableStateFlow or in a Kaluga subject.
 */
package bike.x.shared.util

import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import kotlinx.coroutines.flow.MutableStateFlow

fun MutableStateFlow<Boolean>.toggle() {
    value = !value
}

fun SimpleInitializedSubject<Boolean>.toggle() = post(!stateFlow.value)
