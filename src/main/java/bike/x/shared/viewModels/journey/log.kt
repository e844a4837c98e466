/*
 * A short alias over Kaluga's debug for the journey view models, taking the message as a lambda.
 */
package bike.x.shared.viewModels.journey

import com.splendo.kaluga.logging.debug

/**
 * Debug logging of the journey view models.
 */
internal object log {
    fun d(message: () -> String) = debug(message = message)
}
