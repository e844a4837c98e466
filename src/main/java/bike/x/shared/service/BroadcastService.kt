/*
 * Exposes local broadcasts of one action as a flow, so callers need no receiver bookkeeping.
 */
package bike.x.shared.service

import android.content.Intent
import kotlinx.coroutines.flow.Flow

interface BroadcastService {
    /**
     * Emits every local broadcast with [action] sent while collected.
     */
    fun broadcasts(action: String): Flow<Intent>
}
