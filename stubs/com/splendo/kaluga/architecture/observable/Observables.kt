// Replacement for the Kaluga library (not served here): architecture.observable, only the members this project calls.
// Observables and subjects are thin wrappers around kotlinx.coroutines StateFlow/SharedFlow; Compose reads
// `stateFlow.collectAsState()`.
package com.splendo.kaluga.architecture.observable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty

/** A value read from an observable: [Value], or [Empty] while an uninitialized observable has none. */
sealed class ObservableOptional<out T> {
    data class Value<T>(val value: T) : ObservableOptional<T>()
    object Empty : ObservableOptional<Nothing>()
}

/** An observable that may have no value yet: [stateFlow] holds null until the source emits. */
open class FlowObservable<T>(val stateFlow: StateFlow<T?>)

/** An observable that always has a value. `val x by observable` reads its current value. */
open class FlowInitializedObservable<T>(val stateFlow: StateFlow<T>) {
    val currentOrNull: T? get() = stateFlow.value

    operator fun getValue(thisRef: Any?, property: KProperty<*>): ObservableOptional.Value<T> =
        ObservableOptional.Value(stateFlow.value)
}

/** A subject holding its own value; [post] replaces it. */
class SimpleInitializedSubject<T> internal constructor(private val flow: MutableStateFlow<T>) :
    FlowInitializedObservable<T>(flow) {
    fun post(newValue: T) {
        flow.value = newValue
    }
}

/** A subject writing through to the [MutableStateFlow] it was made from. */
class StateFlowInitializedSubject<T> internal constructor(private val flow: MutableStateFlow<T>) :
    FlowInitializedObservable<T>(flow) {
    fun post(newValue: T) {
        flow.value = newValue
    }
}

/** A subject emitting into the [MutableSharedFlow] it was made from, in [coroutineScope]. */
class SharedFlowSubject<T> internal constructor(
    private val flow: MutableSharedFlow<T>,
    private val coroutineScope: CoroutineScope,
) : FlowObservable<T>(flow.stateIn<T?>(coroutineScope, SharingStarted.Eagerly, null)) {
    fun post(newValue: T) {
        coroutineScope.launch { flow.emit(newValue) }
    }
}

fun <T> subjectOf(initialValue: T): SimpleInitializedSubject<T> = SimpleInitializedSubject(MutableStateFlow(initialValue))

/** Collects this flow in [coroutineScope] for as long as the scope lives, starting from [initialValue]. */
fun <T> Flow<T>.toInitializedObservable(initialValue: T, coroutineScope: CoroutineScope): FlowInitializedObservable<T> =
    FlowInitializedObservable(stateIn(coroutineScope, SharingStarted.Eagerly, initialValue))

/** A state flow already has a value; it is observed as it is. */
@Suppress("UNUSED_PARAMETER")
fun <T> StateFlow<T>.toInitializedObservable(coroutineScope: CoroutineScope): FlowInitializedObservable<T> =
    FlowInitializedObservable(this)

fun <T> Flow<T>.toUninitializedObservable(coroutineScope: CoroutineScope): FlowObservable<T> =
    FlowObservable(stateIn<T?>(coroutineScope, SharingStarted.Eagerly, null))

/** [post] sets the state flow's value directly (synchronously, as text fields need). */
@Suppress("UNUSED_PARAMETER")
fun <T> MutableStateFlow<T>.toInitializedSubject(coroutineScope: CoroutineScope): StateFlowInitializedSubject<T> =
    StateFlowInitializedSubject(this)

fun <T> MutableSharedFlow<T>.toUninitializedSubject(coroutineScope: CoroutineScope): SharedFlowSubject<T> =
    SharedFlowSubject(this, coroutineScope)
