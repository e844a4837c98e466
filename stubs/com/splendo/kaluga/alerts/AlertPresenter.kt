// Replacement for the Kaluga library (not served here): alert presenters, only the members this project calls.
// Shows a real android.app.AlertDialog on the activity's main thread.
package com.splendo.kaluga.alerts

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.splendo.kaluga.permissions.CurrentActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class BaseAlertPresenter(val alert: Alert, private val coroutineScope: CoroutineScope) {

    /** Collects title, message and actions; [AlertPresenter.Builder] binds them to an activity. */
    abstract class Builder {
        private var alertTitle: String? = null
        private var alertMessage: String? = null
        private val alertActions = mutableListOf<Alert.Action>()

        fun setTitle(title: String?) { alertTitle = title }
        fun setMessage(message: String?) { alertMessage = message }
        fun addActions(vararg actions: Alert.Action) { alertActions += actions }
        fun addActions(actions: List<Alert.Action>) { alertActions += actions }

        internal fun takeAlert(): Alert = Alert(alertTitle, alertMessage, alertActions.toList()).also {
            alertTitle = null
            alertMessage = null
            alertActions.clear()
        }
    }

    /** Shows the alert and suspends until the user picks an action; returns it (null if dismissed without one). */
    abstract suspend fun show(): Alert.Action?

    /** Shows the alert without suspending; [completion] receives the chosen action. */
    fun showAsync(completion: (Alert.Action?) -> Unit = {}) {
        coroutineScope.launch { completion(show()) }
    }
}

class AlertPresenter internal constructor(
    alert: Alert,
    private val activity: Activity?,
    coroutineScope: CoroutineScope,
) : BaseAlertPresenter(alert, coroutineScope) {

    /** Bound to [activity]; without one, alerts go to the activity in front when shown. */
    class Builder(private val activity: Activity? = null) : BaseAlertPresenter.Builder() {
        init { activity?.let(CurrentActivity::bind) }

        internal fun create(coroutineScope: CoroutineScope) = AlertPresenter(takeAlert(), activity, coroutineScope)
    }

    override suspend fun show(): Alert.Action? {
        val activity = (activity ?: CurrentActivity.activity)?.takeUnless { it.isFinishing || it.isDestroyed } ?: return null
        return suspendCancellableCoroutine { continuation ->
            var dialog: AlertDialog? = null
            fun finish(action: Alert.Action?) {
                if (!continuation.isActive) return
                action?.handler?.invoke()
                continuation.resume(action)
            }
            activity.runOnUiThread {
                if (!continuation.isActive || activity.isFinishing || activity.isDestroyed) return@runOnUiThread finish(null)
                val cancelAction = alert.actions.firstOrNull { it.style == Alert.Action.Style.CANCEL }
                val builder = AlertDialog.Builder(activity).setTitle(alert.title)
                    .setCancelable(cancelAction != null || alert.actions.isEmpty())
                    .setOnCancelListener { finish(cancelAction) }
                    .setOnDismissListener { finish(null) }
                if (alert.actions.size > 3) {
                    // An AlertDialog has three buttons: more actions become a list (which replaces the message).
                    builder.setItems(alert.actions.map { it.title }.toTypedArray()) { _, index -> finish(alert.actions[index]) }
                } else {
                    builder.setMessage(alert.message)
                    val free = mutableListOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
                    alert.actions.forEach { action ->
                        val preferred = when (action.style) {
                            Alert.Action.Style.CANCEL, Alert.Action.Style.NEGATIVE -> DialogInterface.BUTTON_NEGATIVE
                            else -> DialogInterface.BUTTON_POSITIVE
                        }
                        val slot = if (preferred in free) preferred else free.first()
                        free -= slot
                        val listener = DialogInterface.OnClickListener { _, _ -> finish(action) }
                        when (slot) {
                            DialogInterface.BUTTON_POSITIVE -> builder.setPositiveButton(action.title, listener)
                            DialogInterface.BUTTON_NEGATIVE -> builder.setNegativeButton(action.title, listener)
                            else -> builder.setNeutralButton(action.title, listener)
                        }
                    }
                }
                dialog = builder.show()
            }
            continuation.invokeOnCancellation { activity.runOnUiThread { dialog?.takeIf { it.isShowing }?.dismiss() } }
        }
    }
}

/** Builds one alert: [initialize] sets title, message and actions on the builder. */
fun AlertPresenter.Builder.buildAlert(coroutineScope: CoroutineScope, initialize: BaseAlertPresenter.Builder.() -> Unit): AlertPresenter =
    synchronized(this) {
        initialize()
        create(coroutineScope)
    }

/** A builder whose alerts are shown on [activity]. */
fun alertPresenterBuilder(activity: Activity): AlertPresenter.Builder = AlertPresenter.Builder(activity)
