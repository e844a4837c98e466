/*
 * Navigation contract: each navigator exposes its current and previous state as mutable state
 * flows. The default navigate methods shift the current value into previousRoutingState and then
 * store the new one.
 */
package bike.x.shared.navigation

import bike.x.shared.service.ChatService
import com.splendo.kaluga.logging.debug
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

interface RoutingNavigator<RoutingState : Any> : KoinComponent {

    sealed class SystemSettings {
        sealed class Privacy : SystemSettings() {
            object Location : Privacy()
            object Bluetooth : Privacy()
        }
    }

    val parent: RoutingNavigator<*>?
    val routingState: MutableStateFlow<RoutingState>
    val previousRoutingState: MutableStateFlow<RoutingState?>

    fun navigate(state: RoutingState) {
        route(state)
    }

    fun navigate(lazyState: () -> RoutingState) {
        // The lambda runs at once, so its state is computed at call time.
        route(lazyState())
    }

    fun showChat() {
        get<ChatService>().showConversations()
    }

    private fun route(state: RoutingState) {
        debug("Navigation") { "Routing from ${routingState.value} to $state" }
        // This must come first; after the next line, routingState already holds the new state.
        previousRoutingState.value = routingState.value
        routingState.value = state
    }
}
