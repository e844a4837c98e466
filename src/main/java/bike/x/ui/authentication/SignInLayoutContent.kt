/*
 * Supplies the sign-in content as a composable lambda that shows the sign-in card and passes the
 * view model's keyboard show and hide references to a keyboard effect.
 */
package bike.x.ui.authentication

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester

import bike.x.shared.viewModels.authentication.SignInViewModel
import bike.x.util.EffectShowHideKeyboard

/**
 * Marking this with the experimental marker passes the opt-in requirement on to every caller of
 * the lambda.
 */
@ExperimentalComposeUiApi
internal val signInLayoutContent: @Composable (SignInViewModel, FocusRequester) -> Unit = { viewModel, focusRequester ->
    SignInCard(viewModel, focusRequester)
    EffectShowHideKeyboard(viewModel::showKeyboard, viewModel::hideKeyboard)
}
