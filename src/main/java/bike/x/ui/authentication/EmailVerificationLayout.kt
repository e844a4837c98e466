package bike.x.ui.authentication

import androidx.compose.runtime.Composable
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.authentication.EmailVerificationViewModel
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder

/**
 * A Layout for the [EmailVerificationViewModel]
 */

@Composable
fun EmailVerificationLayout(email: String, navigator: SelectAccountRoutingNavigator) {
    // Not remembered, so each recomposition builds a new view model. It also needs the alert and
    // HUD locals to be provided.
    val emailVerificationViewModel =
        bike.x.shared.viewModels.authentication.EmailVerificationViewModel(
            email,
            LocalAlertBuilder.current!!,
            LocalHudBuilder.current!!,
            navigator,
        )

    ViewModelComposable(
        emailVerificationViewModel,
        true,
    ) {
    }
}
