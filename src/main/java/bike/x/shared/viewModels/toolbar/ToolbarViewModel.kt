package bike.x.shared.viewModels.toolbar

import bike.x.shared.models.AppVariant
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.ChatService
import bike.x.shared.service.UserAuthService

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

class ToolbarViewModel(
    private val onAdjustMap: () -> Unit,
    private val navigator: HomeRoutingNavigator
   ) : BaseViewModel(), KoinComponent {
    private val chatService: ChatService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }
    private val authService: UserAuthService by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Read once at construction, which also resolves chatService then; later changes to isEnabled
     * are not reflected here.
     */
    val isChatButtonVisible = chatService.isEnabled
    val appVariant: AppVariant by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    val isProfileBadgeVisible = appVariant.isStandAloneApp

    /**
     * False until unreadCount first emits. isEnabled and the app variant are re-read for each
     * count, so a count of 3 still hides the badge when chat is disabled.
     */
    val isChatBadgeVisible: FlowInitializedObservable<Boolean> = chatService.unreadCount
        .mapLatest { chatService.isEnabled && it > 0 && appVariant.isStandAloneApp }
        .toInitializedObservable(false, coroutineScope)

    /**
     * Shows 0 until the first count arrives.
     */
    val chatBadgeNumber: FlowInitializedObservable<Int> = chatService.unreadCount.toInitializedObservable(0, coroutineScope)

    fun onProfilePressed() {
        // firstOrNull suspends until the auth state emits, so navigation waits for it.
        coroutineScope.launch {
            // No auth state yet falls back to account selection
            val routingState = when(authService.authUserState.firstOrNull()) {
                null -> HomeRoutingNavigator.RoutingState.SelectAccount
                is AuthUserState.LoggedIn -> HomeRoutingNavigator.RoutingState.Profile
                is AuthUserState.NotLoggedIn -> HomeRoutingNavigator.RoutingState.SelectAccount
            }
            navigator.navigate(routingState)
        }
    }

    fun onChatPressed() = navigator.showChat()

    fun onAdjustMapZoomAndCenterPressed() = onAdjustMap.invoke()
}
