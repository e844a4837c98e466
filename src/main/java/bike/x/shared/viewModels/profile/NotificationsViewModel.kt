/*
 * Backs a notifications settings screen with two switches, active ride (starting off) and nearby
 * parking spot (starting on). Each switch is a private MutableStateFlow exposed as an initialized
 * observable on the view model's coroutine scope, and each toggle handler flips its flow in a
 * coroutine launched on that scope. Titles come from Strings, chat visibility from the
 * Koin-provided AppVariant, and back and chat presses go to the profile navigator.
 */
package bike.x.shared.viewModels.profile

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.util.toggle

import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.hud.HUD

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * View model for manage notifications
 * @param navigator the navigator
 */
class NotificationsViewModel(
    val alertBuilder: AlertPresenter.Builder,
    val hudBuilder: HUD.Builder,
    private val navigator: ProfileRoutingNavigator,
) : BaseViewModel(), KoinComponent {

    private val activeRideOptionStateSource = MutableStateFlow(false)
    private val nearbyParkingSpotOptionStateSource = MutableStateFlow(true)

    private val appVariant: AppVariant by lazy { get<AppVariant>() }

    /**
     * Read once at construction, so a later change to the variant does not show here.
     */
    val isChatButtonVisible: Boolean = appVariant.isChatEnabled
    val title = Strings.notificationsTitleText
    val subTitle = Strings.notificationsSubtitleText

    /**
     * The initial value seen by the view is the flow's current value, false.
     */
    val activeRideOptionState = activeRideOptionStateSource.toInitializedObservable(coroutineScope)
    val activeRideOptionTitle = Strings.notificationsActiveRideTitle
    val activeRideOptionSubtitle = Strings.notificationsActiveRideSubtitle

    val nearbyParkingSpotOptionState = nearbyParkingSpotOptionStateSource.toInitializedObservable(coroutineScope)
    val nearbyParkingSpotOptionTitle = Strings.notificationsParkingSpotNearbyTitle
    val nearbyParkingSpotOptionSubtitle = Strings.notificationsParkingSpotNearbySubtitle

    /**
     * React to active ride option toggle pressed
     */
    fun onToggleActiveRide() {
        coroutineScope.launch {
            activeRideOptionStateSource.toggle()
        }
    }

    /**
     * React to nearby parking spot option toggle pressed
     */
    fun onToggleNearbyParkingSpot() {
        coroutineScope.launch {
            nearbyParkingSpotOptionStateSource.toggle()
        }
    }

    /**
     * React to back button pressed
     */
    fun onBackPressed() {
        // Back always leads to the profile Root state, whichever screen opened this one.
        navigator.navigate(ProfileRoutingNavigator.RoutingState.Root)
    }

    /**
     * React to chat button pressed
     */
    fun onChatPressed() {
        navigator.showChat()
    }
}
