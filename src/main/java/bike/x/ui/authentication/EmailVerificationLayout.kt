/*
 * Shows the e-mail verification screen. A view model is created for the given address and
 * navigator and handed to a view-model wrapper composable. The card reads the view model's image
 * layers, title, text and button title. The card's only way back to the view model is the button,
 * which forwards presses to it.
 */
package bike.x.ui.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.authentication.EmailVerificationViewModel
import bike.x.ui.common.OnboardingImage
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTextButton
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder

/**
 * A Layout for the [EmailVerificationViewModel]
 */

@Composable
fun EmailVerificationLayout(email: String, navigator: SelectAccountRoutingNavigator) {
    // Remembered for this e-mail address and navigator, so recompositions keep the view model. It
    // needs the alert and HUD locals to be provided.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    // A change to either key builds a new view model, and the state of the old one is dropped.
    val emailVerificationViewModel = remember(email, navigator) {
        EmailVerificationViewModel(
            email,
            alertBuilder,
            hudBuilder,
            navigator,
        )
    }

    ViewModelComposable(
        emailVerificationViewModel,
        true,
    ) {
        emailVerificationLayoutContent(it)
    }
}

/**
 * Card content: image layers, title, the text naming the e-mail address and the button that checks the verification.
 */
@Composable
fun EmailVerificationCard(viewModel: EmailVerificationViewModel) {
    // Children line up at the start edge; only the image overrides this and is centered.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = LayoutConstants.paddingMedium.dp)
            .padding(bottom = LayoutConstants.paddingMedium.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        OnboardingImage(
            imageLayers = viewModel.imageLayers,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        // The title and text share the same start inset, which adds to the column's horizontal
        // padding.
        XBTitleText(
            viewModel.title,
            modifier = Modifier.padding(
                start = LayoutConstants.paddingMedium.dp,
                bottom = LayoutConstants.paddingMedium.dp
            )
        )
        // The larger bottom padding leaves more space between the text and the button than between
        // the title and the text.
        XBText(
            viewModel.text,
            modifier = Modifier.padding(
                start = LayoutConstants.paddingMedium.dp,
                bottom = LayoutConstants.paddingLarge.dp
            )
        )
        // The method reference is bound to this view model instance, so presses reach the view
        // model that supplied the card's content.
        XBTextButton(
            modifier = Modifier.fillMaxWidth(),
            primaryText = viewModel.nextButtonTitle,
            onClick = viewModel::onNextPressed
        )
    }
}
