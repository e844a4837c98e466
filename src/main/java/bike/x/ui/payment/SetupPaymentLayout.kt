/*
 * Builds the payment-setup screen: a top bar, a card that prompts the user to set up payment, a
 * footnote and a "later" link. SetupPaymentLayout creates a SetupPaymentViewModel from the
 * composition's alert and HUD builders and the given navigator, then reads all texts, visibility
 * flags and click handlers from it. SetupPaymentRoundedCard draws the card from that same view
 * model, so both composables share one instance.
 */
package bike.x.ui.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.payment.SetupPaymentViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.OnboardingImage
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBLinkButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.composeThemedColor
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder

@Composable
fun SetupPaymentLayout(navigator: ParkingSpotRoutingNavigator, modifier: Modifier = Modifier) {
    // The !! makes this throw unless an ancestor provides both LocalAlertBuilder and
    // LocalHudBuilder.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!

    // remember is keyed only on navigator, so the view model is rebuilt when the navigator changes
    // but not when the alert or HUD builder does.
    ViewModelComposable(viewModel = remember(navigator) { SetupPaymentViewModel(alertBuilder, hudBuilder, navigator) }, false) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = modifier.fillMaxSize().background(composeThemedColor(Colors.backgroundColor)).clickable(enabled = false) { }) {
            BaseAuthenticationTopBar(
                navigationType = AuthNavigationType.Back,
                navigationAction = it::onClosePressed,
                supportChatAction = it::onChatPressed,
                modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp, bottom = LayoutConstants.paddingLarge.dp),
                isChatButtonVisible = it.isChatButtonVisible
            )
            SetupPaymentRoundedCard(it)
            XBText(it.footnoteText, modifier = Modifier.padding(top = LayoutConstants.paddingSmall.dp), style = TextStyles.textOnBackground3Small)
            // This spacer and the one below carry equal weight, so they split the leftover height
            // and keep the later button centred between the footnote and the bottom.
            Spacer(modifier = Modifier.weight(1f))
            XBLinkButton(text = it.laterButtonTitle, onClick = it::onLaterPressed)
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

@Composable
fun SetupPaymentRoundedCard(viewModel: SetupPaymentViewModel) {
    RoundedCard(modifier = Modifier.fillMaxWidth().padding(horizontal = LayoutConstants.paddingMedium.dp)) {
        // Children align to the start by default; only the image overrides this to centre itself.
        Column(horizontalAlignment = Alignment.Start, modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp, vertical = LayoutConstants.paddingMedium.dp)) {
            OnboardingImage(imageLayers = viewModel.imageLayers, modifier = Modifier.align(Alignment.CenterHorizontally))
            // This horizontal padding adds to the column's own padding, so the title and body text
            // sit further in than the full-width button.
            XBTitleText(viewModel.title, modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp).padding(bottom = LayoutConstants.paddingMedium.dp))
            XBText(viewModel.text, modifier = Modifier.padding(horizontal = LayoutConstants.paddingMedium.dp).padding(bottom = LayoutConstants.paddingLarge.dp))
            XBIconTextButton(Modifier.fillMaxWidth(), text = viewModel.buttonTitle, icon = Images.tag, iconSize = LayoutConstants.iconSizeSmall, spacing = LayoutConstants.paddingMedium.dp, onClick = viewModel::onSetupPressed)
        }
    }
}
