// Replacement for the Kaluga library (not served here): internal support shared by permissions, alerts, HUD and keyboard.
// Tracks the activity in front (through the application's lifecycle callbacks) and ticks on every resume.
package com.splendo.kaluga.permissions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.splendo.kaluga.base.ApplicationHolder
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

internal object CurrentActivity : Application.ActivityLifecycleCallbacks {
    @Volatile private var current: WeakReference<Activity>? = null
    private val registered: MutableSet<Application> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    private val _ticks = MutableStateFlow(0)

    /** Bumped whenever an activity resumes or a permission request ends: states are checked again then. */
    val ticks: StateFlow<Int> get() = _ticks.also { ensureRegistered() }

    fun tick() = _ticks.update { it + 1 }

    /** Binds an activity handed over by a builder call (e.g. `alertPresenterBuilder(activity)`). */
    fun bind(activity: Activity) {
        register(activity.application)
        if (!activity.isFinishing && !activity.isDestroyed) current = WeakReference(activity)
    }

    val activity: Activity?
        get() {
            ensureRegistered()
            return current?.get()?.takeUnless { it.isFinishing || it.isDestroyed }
        }

    val context: Context get() = ApplicationHolder.applicationContext

    private fun ensureRegistered() = register(ApplicationHolder.application)

    private fun register(application: Application) {
        if (registered.add(application)) application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { current = WeakReference(activity) }
    override fun onActivityStarted(activity: Activity) { current = WeakReference(activity) }
    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
        tick()
    }
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) {
        if (current?.get() === activity) current = null
    }
}
