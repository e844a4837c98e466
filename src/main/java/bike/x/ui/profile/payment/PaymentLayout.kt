/*
 * Builds the profile screen that lets the user reset a payment method, backed by a
 * PaymentViewModel. The view model is made from the alert and HUD builders taken from composition
 * locals plus the given navigator. The screen shows a top bar, a rounded card with a header and
 * one action button, and footer text below. The header text and the button's title and icon come
 * from the view model's state flows and update as they change. The title, footer and chat-button
 * visibility are read once per composition.
 */
package bike.x.ui.profile.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.payment.PaymentViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BackHandler
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.profile.ProfileHeader
import bike.x.util.composeThemedColor
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder

import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.hud.HUD

@Composable
fun PaymentLayout(navigator: ProfileRoutingNavigator) {
    // The !! throws if no LocalAlertBuilder or LocalHudBuilder was provided higher in the
    // composition, so both must be supplied before this screen is shown.
    val alertBuilder: AlertPresenter.Builder = LocalAlertBuilder.current!!
    val hudBuilder: HUD.Builder = LocalHudBuilder.current!!
    ViewModelComposable<PaymentViewModel>(
        remember(navigator) {
            PaymentViewModel(
                alertBuilder = alertBuilder,
                hudBuilder = hudBuilder,
                navigator = navigator
            )
        },
        false
    ) { viewModel ->
        BackHandler {
            // The system back gesture and the top bar's back action both call onBackPressed, so
            // they always behave the same.
            viewModel.onBackPressed()
        }

        Column(
            modifier = Modifier.fillMaxSize()
                .background(Colors.backgroundColor.composeThemedColor()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BaseAuthenticationTopBar(
                modifier = Modifier.padding(
                    top = LayoutConstants.paddingLarge.dp,
                    bottom = LayoutConstants.paddingLarge.dp
                ),
                navigationAction = viewModel::onBackPressed,
                supportChatAction = viewModel::onChatPressed,
                navigationType = AuthNavigationType.Back,
                isChatButtonVisible = viewModel.isChatButtonVisible
            )

            NonElevatedRoundedCard(
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingMedium.dp),
                shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp)
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // Each collectAsState subscribes to its flow, and every emission recomposes
                    // this column, redrawing the header text and the button.
                    val text by viewModel.text.stateFlow.collectAsState()
                    val buttonTitle by viewModel.buttonTitle.stateFlow.collectAsState()
                    val buttonIcon by viewModel.buttonIcon.stateFlow.collectAsState()
                    ProfileHeader(viewModel.title, text)

                    XBIconTextButton(
                        modifier = Modifier.padding(LayoutConstants.paddingMedium.dp).fillMaxWidth(),
                        text = buttonTitle,
                        onClick = viewModel::onResetPaymentPressed,
                        icon = buttonIcon,
                        iconSize = LayoutConstants.iconSizeMedium
                    )
                }
            }
            XBText(
                text = viewModel.footerText, style = TextStyles.footerText,
                modifier = Modifier.padding(top = LayoutConstants.paddingMedium.dp)
                    .padding(horizontal = (LayoutConstants.paddingHuge * 2).dp)

            )
        }
    }

}
