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
abstract class State {
    /** A transition that keeps this state (typed as the state the caller expects). */
    @Suppress("UNCHECKED_CAST")
    fun <S : State> remain(): suspend () -> S = { this as S }
}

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

    constructor(initialState: () -> S) : this(Dispatchers.Main.immediate, initialState)

    @PublishedApi internal val mutableState = MutableStateFlow(initialState())
    @PublishedApi internal val mutex = Mutex()

    val stateFlow: StateFlow<S> = mutableState.asStateFlow()

    override suspend fun collect(collector: FlowCollector<S>) = stateFlow.collect(collector)

    /**
     * Applies the transition [action] picks for the current state and returns the new state. A new state that
     * implements [HandleAfterOldStateIsRemoved] is told about the old one after the change, once the repo is open
     * to further changes again (the call returns when that handler is done).
     */
    suspend fun takeAndChangeState(action: suspend (S) -> suspend () -> S): S = change { action(it) }

    /** As [takeAndChangeState], but only while the state is a [K]; any other state remains. */
    @JvmName("takeAndChangeStateIf")
    suspend inline fun <reified K : S> takeAndChangeState(action: (K) -> suspend () -> S): S =
        change { if (it is K) action(it) else it.remain() }

    /** [takeAndChangeState] for states of type [K], launched in [context]. */
    inline fun <reified K : S> launchTakeAndChangeState(
        context: CoroutineContext = coroutineContext,
        noinline action: (K) -> suspend () -> S,
    ): Job = launch(context) { takeAndChangeState<K>(action) }

    /** [takeAndChangeState] launched in [context]; states other than [remainIfStateNot] remain. */
    @Suppress("UNUSED_PARAMETER")
    inline fun <reified K : S> launchTakeAndChangeState(
        context: CoroutineContext = coroutineContext,
        remainIfStateNot: KClass<K>,
        noinline action: (K) -> suspend () -> S,
    ): Job = launch(context) { takeAndChangeState<K>(action) }

    @PublishedApi
    internal suspend inline fun change(pick: (S) -> suspend () -> S): S {
        val (oldState, newState) = mutex.withLock {
            val old = mutableState.value
            val new = pick(old)()
            mutableState.value = new
            old to new
        }
        if (newState !== oldState) {
            @Suppress("UNCHECKED_CAST")
            (newState as? HandleAfterOldStateIsRemoved<S>)?.afterOldStateIsRemoved(oldState)
        }
        return newState
    }
}
