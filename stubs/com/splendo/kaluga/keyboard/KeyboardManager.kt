// Replacement for the Kaluga library (not served here): soft keyboard and focus, only the members this project calls.
package com.splendo.kaluga.keyboard

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.focus.FocusRequester
import com.splendo.kaluga.permissions.CurrentActivity
import kotlinx.coroutines.CoroutineScope

/** Something that can take the input focus (on the main thread). */
interface FocusHandler {
    fun requestFocus()
}

/** Moves focus to the Compose element that [focusRequester] is attached to. */
class ComposeFocusHandler(val focusRequester: FocusRequester) : FocusHandler {
    // requestFocus throws while the requester is not attached to a composed element yet (or is FocusRequester.Default).
    override fun requestFocus() { runCatching { focusRequester.requestFocus() } }
}

class KeyboardManager internal constructor(private val boundActivity: Activity?) {

    /** Bound to an activity by [keyboardManagerBuilder]; without one, acts on the activity in front. */
    class Builder internal constructor(private val activity: Activity?) {
        constructor() : this(null)

        @Suppress("UNUSED_PARAMETER")
        fun create(coroutineScope: CoroutineScope) = KeyboardManager(activity)
    }

    private fun onUiThread(block: (Activity, InputMethodManager) -> Unit) {
        val activity = (boundActivity ?: CurrentActivity.activity)?.takeUnless { it.isFinishing || it.isDestroyed } ?: return
        activity.runOnUiThread {
            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            block(activity, inputMethodManager)
        }
    }

    /** Gives [focusHandler] the focus and shows the soft keyboard for it. */
    fun show(focusHandler: FocusHandler) = onUiThread { activity, inputMethodManager ->
        focusHandler.requestFocus()
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the soft keyboard and clears the focus of the focused view. */
    fun hide() = onUiThread { activity, inputMethodManager ->
        val view = activity.currentFocus ?: activity.window.decorView
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        activity.currentFocus?.clearFocus()
    }
}

fun keyboardManagerBuilder(activity: Activity): KeyboardManager.Builder =
    KeyboardManager.Builder(activity).also { CurrentActivity.bind(activity) }
