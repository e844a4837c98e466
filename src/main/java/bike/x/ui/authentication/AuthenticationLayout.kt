/*
 * Hosts the sign-in flow. It builds one SelectAccountViewModel from the alert, HUD and keyboard
 * builders in composition locals, a focus handler and the given navigator. It then shows one of
 * four screens, chosen by the view model's visibility flags. The flags are checked in a fixed
 * order: e-mail verification, log-in, account creation, and account selection as the fallback. The
 * same focus requester goes to the view model, through the handler, and to the selection layout.
 */
package bike.x.ui.authentication

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.viewModels.authentication.SelectAccountViewModel
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.composeThemedColor
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder
import bike.x.util.LocalKeyboardBuilder
import com.splendo.kaluga.keyboard.ComposeFocusHandler

/**
 * Authentication Layout that can be used to show [bike.x.shared.viewModels.authentication.SelectAccountViewModel]
 * @param selectAccountRoutingNavigator the [SelectAccountRoutingNavigator] used by the [SelectAccountViewModel]
 */
@ExperimentalAnimationApi
@ExperimentalComposeUiApi
@Composable
fun AuthenticationLayout(selectAccountRoutingNavigator: SelectAccountRoutingNavigator) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Colors.backgroundColor.composeThemedColor()),
    ) {
            // The requester is attached to the e-mail field of the account selection below.
            val focusRequester = remember { FocusRequester() }
            // This handler is rebuilt on every recomposition. Only the one from the first
            // composition reaches the view model, because the remember below captures it; every
            // handler wraps the same remembered requester.
            val focusHandler = ComposeFocusHandler(focusRequester)
            // The !! throws unless an ancestor provides these builders, so this layout must sit
            // under providers for all three locals.
            val alertBuilder = LocalAlertBuilder.current!!
            val hudBuilder = LocalHudBuilder.current!!
            val keyboardBuilder = LocalKeyboardBuilder.current!!
            // The view model has no remember keys, so it is created once while this layout stays
            // composed. A different navigator passed later does not reach it.
            val selectAccountViewModel = remember {
                SelectAccountViewModel(
                    alertBuilder,
                    hudBuilder,
                    keyboardBuilder,
                    focusHandler,
                    selectAccountRoutingNavigator,
                )
            }

            ViewModelComposable(
                selectAccountViewModel,
                false,
            ) { viewModel ->
                val logInVisible by viewModel.isLogInVisible.stateFlow.collectAsState()
                val createAccountVisible by viewModel.isCreateAccountVisible.stateFlow.collectAsState()
                val emailVerificationVisible by viewModel.isEmailVerificationVisible.stateFlow.collectAsState()
                val email by viewModel.email.stateFlow.collectAsState()
                // The checks run in priority order. For example, if both the verification flag and
                // the log-in flag are true, only the verification screen is shown.
                if (emailVerificationVisible) {
                    // The sub-layouts get the view model's navigator and current e-mail, not the
                    // view model itself.
                    EmailVerificationLayout(email, viewModel.navigator)
                } else if (logInVisible) {
                    SignInLayout(email, viewModel.navigator)
                } else if (createAccountVisible) {
                    CreateAccountLayout(email, viewModel.navigator)
                } else {
                    SelectAccountLayout(viewModel, focusRequester)
                }
        }
    }
}

@ExperimentalAnimationApi
@ExperimentalComposeUiApi
@Composable
fun AuthenticationPreview() {
    // The preview builds a fresh navigator and still needs the three builder locals to be
    // provided.
    AuthenticationLayout(SelectAccountRoutingNavigator())
}
