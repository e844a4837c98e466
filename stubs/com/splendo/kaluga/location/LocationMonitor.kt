// Replacement for the Kaluga library (not served here): whether location services are on, only the members this project calls.
package com.splendo.kaluga.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.splendo.kaluga.permissions.CurrentActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LocationMonitor private constructor() {

    class Builder {
        fun create() = LocationMonitor()
    }

    private val enabled = MutableStateFlow(false)
    private var receiver: BroadcastReceiver? = null

    private fun check(context: Context) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        enabled.value = LocationManagerCompat.isLocationEnabled(manager)
    }

    init { runCatching { check(CurrentActivity.context) } }

    fun isEnabled(): StateFlow<Boolean> = enabled

    /** Follows the system's location setting (MODE_CHANGED / PROVIDERS_CHANGED broadcasts) from now on. */
    fun startMonitoring() {
        if (receiver != null) return
        val context = CurrentActivity.context
        check(context)
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = check(context)
        }
        val filter = IntentFilter().apply {
            addAction(LocationManager.MODE_CHANGED_ACTION)
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
    }
}
