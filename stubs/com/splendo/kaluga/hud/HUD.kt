// Replacement for the Kaluga library (not served here): the HUD (a modal progress indicator), only the members
// this project calls. Shows a real, non-cancelable progress dialog on the activity's main thread.
package com.splendo.kaluga.hud

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.splendo.kaluga.permissions.CurrentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

interface HUD {
    fun present()
    fun dismiss()

    /** Bound to an activity by [AndroidHUD.hudBuilder]; without one, the HUD goes to the activity in front. */
    open class Builder internal constructor(internal val activity: Activity?) {
        constructor() : this(null)
    }
}

object AndroidHUD {
    fun hudBuilder(activity: Activity): HUD.Builder = HUD.Builder(activity).also { CurrentActivity.bind(activity) }
}

private class ProgressHUD(private val boundActivity: Activity?) : HUD {
    private var dialog: Dialog? = null
    @Volatile private var isVisible = false

    override fun present() {
        val activity = (boundActivity ?: CurrentActivity.activity) ?: return
        isVisible = true
        activity.runOnUiThread {
            if (!isVisible || dialog != null || activity.isFinishing || activity.isDestroyed) return@runOnUiThread
            val padding = (24 * activity.resources.displayMetrics.density).toInt()
            dialog = Dialog(activity).apply {
                setCancelable(false)
                setContentView(FrameLayout(activity).apply {
                    setPadding(padding, padding, padding, padding)
                    addView(ProgressBar(activity).apply { isIndeterminate = true })
                })
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                show()
            }
        }
    }

    override fun dismiss() {
        val activity = (boundActivity ?: CurrentActivity.activity)
        isVisible = false
        val close = {
            dialog?.takeIf { it.isShowing && activity?.isDestroyed != true }?.dismiss()
            dialog = null
        }
        activity?.runOnUiThread(close) ?: close()
    }
}

@Suppress("UNUSED_PARAMETER")
fun HUD.Builder.build(coroutineScope: CoroutineScope): HUD = ProgressHUD(activity)

/** Shows the HUD while [block] runs and returns the block's result; the HUD goes away even if it throws. */
suspend fun <T> HUD.presentDuring(block: suspend () -> T): T {
    present()
    try {
        return block()
    } finally {
        withContext(NonCancellable) { dismiss() }
    }
}
