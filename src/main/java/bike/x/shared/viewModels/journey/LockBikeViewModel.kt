/*
 * Prepares the lock-bike screen for one active journey: the title, instruction text and animation
 * come from the journey's bike id and the AppVariant resolved through Koin. Close navigation
 * depends on the concrete navigator type supplied, and chat is delegated to the navigator.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.resources.Animations
import bike.x.shared.resources.Colors
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format
import org.koin.core.component.KoinComponent

class LockBikeViewModel(
    private val journey: ActiveJourney,
    private val navigator: RoutingNavigator<*>,
) : BaseViewModel(), KoinComponent {

    /**
     * Though lazy, this is resolved during construction because isChainRequired reads it
     * immediately.
     */
    private val appVariant by lazy { getKoin().scopeRegistry.rootScope.get<AppVariant>() }
    private val isChainRequired = appVariant.requiresChainLock

    val isChatButtonVisible = appVariant.isChatEnabled
    val title = Strings.lockBikeWithIdFormat.format(journey.bikeId)
    val text = if (isChainRequired) Strings.lockChainsInstructionsText else Strings.lockOnlyInstructionsText
    val verifyText = Strings.lockVerifyInstructions
    val animationColor = Colors.onPrimary
    val animation = if (isChainRequired) Animations.closeChainLockAnimation else Animations.closeLockAnimation

    /**
     * Only JourneyRoutingNavigator and DamageReportRoutingNavigator react; any other navigator
     * makes this a no-op.
     */
    fun onClosePressed() {
        if (navigator is JourneyRoutingNavigator) {
            navigator.navigate(JourneyRoutingNavigator.RoutingState.Journey.Root(journey))
        } else if (navigator is DamageReportRoutingNavigator) {
            navigator.navigate(DamageReportRoutingNavigator.RoutingState.Root)
        }
    }

    fun onChatPressed() {
        navigator.showChat()
    }
}
