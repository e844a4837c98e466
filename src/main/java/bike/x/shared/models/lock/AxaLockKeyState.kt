package bike.x.shared.models.lock

import bike.x.shared.models.data.LockKey
import com.splendo.kaluga.state.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

sealed class AxaLockKeyState : State() {

    /**
     * Returns a suspending lambda rather than running it. Only the first key the flow emits is
     * used, and a flow that completes empty gives NoKeysAvailable.
     */
    fun loadNextKey(activeKey: Flow<LockKey?>) = suspend {
        when (val key = activeKey.firstOrNull()) {
            null -> NoKeysAvailable
            else -> ValidKey.EKeyChunkAvailable(key)
        }
    }

    /**
     * Indicates that no key is available.
     */
    object NoKeysAvailable : AxaLockKeyState()

    sealed class ValidKey(open val key: LockKey) : AxaLockKeyState() {

        /**
         * Indicates that an ekey encoded in a [LockKey] of current state is available.
         * Contains [next] and [retry], which asynchronously return the next [EKeyChunkAvailable],
         * and [done], which asynchronously returns a [PassKeyAvailable].
         */
        data class EKeyChunkAvailable(
            override val key: LockKey,
            internal val chunkIndex: Int = 0,
            internal val retries: Int = 0,
        ) : ValidKey(key) {

            /**
             * Moves to the following chunk and resets retries to 0 through the default, so the
             * retry count is per chunk.
             */
            val next: suspend () -> EKeyChunkAvailable = {
                EKeyChunkAvailable(
                    key = key,
                    chunkIndex = chunkIndex + 1
                )
            }

            /**
             * The pass key sequence always starts at index 0 with no retries.
             */
            val done: suspend () -> PassKeyAvailable = {
                PassKeyAvailable(
                    key = key
                )
            }

            val retry: suspend () -> EKeyChunkAvailable = {
                EKeyChunkAvailable(
                    key = key,
                    retries = retries + 1,
                    chunkIndex = chunkIndex
                )
            }

            /**
             * Any exception from the lookup, such as chunkIndex past the end of eKeyChunkList,
             * yields null instead of throwing. Example: with three chunks, index 3 gives null.
             */
            val chunk: String? = try {
                key.eKeyChunkList[chunkIndex]
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Indicates that a passKey encoded in a [LockKey] of current state is available.
         * Contains [next] and [retry], which asynchronously return the next [PassKeyAvailable].
         */
        data class PassKeyAvailable(
            override val key: LockKey,
            internal val passKeyIndex: Int = 0,
            internal val retries: Int = 0
        ) : ValidKey(key) {

            val next: suspend () -> PassKeyAvailable = {
                PassKeyAvailable(
                    key = key,
                    passKeyIndex = passKeyIndex + 1
                )
            }

            val retry: suspend () -> PassKeyAvailable = {
                PassKeyAvailable(
                    key = key,
                    retries = retries + 1,
                    passKeyIndex = passKeyIndex
                )
            }

            /**
             * Yields null when the lookup throws, as for chunk.
             */
            val passKey: String? = try {
                key.passKeyList[passKeyIndex]
            } catch (e: Exception) {
                null
            }
        }
    }
}
