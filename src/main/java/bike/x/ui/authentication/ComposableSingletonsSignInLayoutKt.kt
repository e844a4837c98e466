package bike.x.ui.authentication

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi

import bike.x.shared.viewModels.authentication.SignInViewModel
import bike.x.util.EffectShowHideKeyboard

/**
 * Two siblings with no container, so the caller's layout decides their placement.
 */
@ExperimentalComposeUiApi
internal val signInLayoutContent: @Composable (SignInViewModel) -> Unit = { viewModel ->
    SignInCard(viewModel)
    EffectShowHideKeyboard(viewModel::showKeyboard, viewModel::hideKeyboard)
}
