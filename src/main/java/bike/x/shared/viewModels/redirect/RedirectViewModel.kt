/*
 * Builds the texts and button actions for a redirect screen from the navigator's routing state and
 * the app variant's submerchant. The title and description react only to Redirect routing states,
 * pick a string for each RedirectState, and stay empty until the first such state arrives. Button
 * texts are formatted once, when the view model is created. The redirect button opens the
 * submerchant's app, and the companion button moves routing to account selection.
 */
package bike.x.shared.viewModels.redirect

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.Submerchant
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Redirect.RedirectState
import bike.x.shared.navigation.openSubmerchantApp

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.base.text.format

import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent

class RedirectViewModel(
    private val navigator: HomeRoutingNavigator
) : BaseViewModel(), KoinComponent {

    /**
     * Resolved lazily from Koin's root scope, but the submerchant field reads it during
     * construction, so an AppVariant must already be registered when this view model is created.
     */
    private val appVariant: AppVariant by lazy {
        getKoin().scopeRegistry.rootScope.get()
    }

    /**
     * Null when the variant has no submerchant; every format call below then receives a null name.
     */
    internal val submerchant: Submerchant? = appVariant.submerchant

    val titleText: FlowInitializedObservable<String> = navigator.routingState
        .filterIsInstance<HomeRoutingNavigator.RoutingState.Redirect>()
        .map {
            when (it.redirectState) {
                RedirectState.JourneyEnded -> Strings.tompRedirectEndJourneyTitle
                RedirectState.DeeplinkExpired -> Strings.tompRedirectTokenExpiredTitle
                RedirectState.UserNotLoggedIn -> Strings.tompRedirectNonLoggedInUserTitle
                RedirectState.SignUpAttempt -> Strings.tompRedirectSignUpAttemptTitle
            }
        }
        .toInitializedObservable(
            initialValue = "",
            coroutineScope = coroutineScope
        )

    /**
     * Each state picks a format string that is filled with the submerchant name. SignUpAttempt's
     * string goes through format too, even though it is not named as a format.
     */
    val descriptionText: FlowInitializedObservable<String> = navigator.routingState
        .filterIsInstance<HomeRoutingNavigator.RoutingState.Redirect>()
        .map {
            when (it.redirectState) {
                RedirectState.JourneyEnded -> Strings.tompRedirectEndJourneyDescriptionFormat
                RedirectState.DeeplinkExpired -> Strings.tompRedirectTokenExpiredDescriptionFormat
                RedirectState.UserNotLoggedIn -> Strings.tompRedirectNonLoggedInUserDescriptionFormat
                RedirectState.SignUpAttempt -> Strings.tompRedirectSignUpAttemptDescription
            }.format(submerchant?.name)
        }
        .toInitializedObservable(
            initialValue = "",
            coroutineScope = coroutineScope
        )

    /**
     * Computed once at construction, so it does not follow any later routing change.
     */
    val buttonText = Strings.tompRedirectButtonFormat.format(submerchant?.name)

    val companionLoginButtonText = Strings.companionLoginButtonTextFormat.format(submerchant?.name)

    fun onRedirectPressed() {
        // Without a submerchant, the press does nothing.
        val merchant = submerchant ?: return
        navigator.openSubmerchantApp(merchant)
    }

    fun onCompanionLoginButtonPressed() {
        // Navigates to SelectAccount whatever the current redirect state is.
        navigator.navigate(HomeRoutingNavigator.RoutingState.SelectAccount)
    }

}
