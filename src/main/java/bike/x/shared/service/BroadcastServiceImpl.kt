/*
 * Bridges LocalBroadcastManager to a cold flow: each collection gets its own receiver, so two
 * collectors each see every matching intent.
 */
package bike.x.shared.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.splendo.kaluga.base.ApplicationHolder
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class BroadcastServiceImpl : BroadcastService {

    /**
     * The receiver is registered while the flow is collected.
     */
    override fun broadcasts(action: String): Flow<Intent> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // trySend doesn't suspend, and onReceive can't wait; when the flow's buffer is
                // full, the intent is dropped.
                trySend(intent)
            }
        }
        val manager = LocalBroadcastManager.getInstance(ApplicationHolder.applicationContext)
        manager.registerReceiver(receiver, IntentFilter(action))
        // Keeps the callbackFlow open, since the builder fails if its block returns without
        // awaitClose.
        awaitClose { manager.unregisterReceiver(receiver) }
    }
}
