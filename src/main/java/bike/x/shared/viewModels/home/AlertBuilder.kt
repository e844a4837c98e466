package bike.x.shared.viewModels.home

import com.splendo.kaluga.alerts.Alert
import com.splendo.kaluga.alerts.BaseAlertPresenter

/**
 * Builds an alert with the given [title], [message] and a single [okAction].
 */
fun alertBuilder(
    title: String,
    message: String,
    okAction: Alert.Action,
): (BaseAlertPresenter.Builder) -> Unit = { builder ->
    builder.setTitle(title)
    builder.setMessage(message)
    builder.addActions(okAction)
}
