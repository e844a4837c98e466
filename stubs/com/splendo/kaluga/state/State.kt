// Replacement for the Kaluga library (not served here): state, only the members this project calls.
// A HotStateFlowRepo holds one State at a time in a StateFlow (it is a Flow of its states and a CoroutineScope);
// transitions are `suspend () -> NewState` values chosen from the current state.
package com.splendo.kaluga.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

/** Base class of every state held by a [HotStateFlowRepo]. */
abstract class State

/** A transition that keeps the current state. */
fun <S : State> S.remain(): suspend () -> S = { this }

/** A state that wants to act once it has replaced [oldState] in its repo. */
interface HandleAfterOldStateIsRemoved<S : State> {
    suspend fun afterOldStateIsRemoved(oldState: S)
}

/**
 * Holds the current state, starting from [initialState] at construction. Changes are serialized: each
 * [takeAndChangeState] reads the state, picks a transition and applies it before the next change starts.
 */
abstract class HotStateFlowRepo<S : State>(
    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate,
    initialState: () -> S,
) : Flow<S>, CoroutineScope {

    private val mutableState = MutableStateFlow(initialState())
    private val mutex = Mutex()

    val stateFlow: StateFlow<S> = mutableState.asStateFlow()

    override suspend fun collect(collector: FlowCollector<S>) = stateFlow.collect(collector)

    /**
     * Applies the transition [action] picks for the current state and returns the new state. A new state that
     * implements [HandleAfterOldStateIsRemoved] is told about the old one after the change.
     */
    suspend fun takeAndChangeState(action: suspend (S) -> suspend () -> S): S {
        val (oldState, newState) = mutex.withLock {
            val old = mutableState.value
            val new = action(old)()
            mutableState.value = new
            old to new
        }
        if (newState !== oldState) {
            @Suppress("UNCHECKED_CAST")
            (newState as? HandleAfterOldStateIsRemoved<S>)?.afterOldStateIsRemoved(oldState)
        }
        return newState
    }

    /** As [takeAndChangeState], but only while the state is a [K]; any other state remains. */
    suspend inline fun <reified K : S> takeAndChangeState(
        remainIfStateNot: KClass<K>? = null,
        crossinline action: suspend (K) -> suspend () -> S,
    ): S = takeAndChangeState { state -> if (state is K) action(state) else state.remain() }

    /** [takeAndChangeState] launched in [context]. */
    inline fun <reified K : S> launchTakeAndChangeState(
        context: CoroutineContext = coroutineContext,
        remainIfStateNot: KClass<K>? = null,
        crossinline action: suspend (K) -> suspend () -> S,
    ): Job = launch(context) { takeAndChangeState<K>(remainIfStateNot, action) }
}
