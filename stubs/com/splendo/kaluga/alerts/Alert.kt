// Replacement for the Kaluga library (not served here): alerts, only the members this project calls.
package com.splendo.kaluga.alerts

/** What an alert shows: a title, a message and the actions (buttons) the user picks from. */
class Alert(val title: String?, val message: String?, val actions: List<Action>) {

    /** One button. Compared by identity, so `show() == okAction` tells which one was chosen. */
    class Action(val title: String, val style: Style = Style.DEFAULT, val handler: () -> Unit = {}) {
        enum class Style { DEFAULT, POSITIVE, NEGATIVE, DESTRUCTIVE, CANCEL }

        override fun toString() = "Alert.Action($title, $style)"
    }
}
