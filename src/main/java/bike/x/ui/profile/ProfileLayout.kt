/*
 * Builds the profile screen in Compose. ProfileLayout creates a ProfileViewModel from the
 * composition-provided alert and HUD builders and a new ProfileRoutingNavigator, then hands it to
 * ViewModelComposable for rendering. ProfileLayoutImpl reads labels from that view model and sends
 * each tap back to one of its handlers. It shows a top bar, a rounded card with account, payment
 * and notification rows, a sign-out link and the app version label. ProfileHeader is a separate
 * title-and-body block.
 */
package bike.x.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.profile.ProfileViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BackHandler
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.XBLinkButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.composeThemedColor
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder

@Composable
fun ProfileLayout() {
    // The !! makes this throw unless an enclosing composition provides both the alert builder and
    // the HUD builder, so this screen must be hosted under those providers. The view model and its
    // navigator are remembered, so recompositions keep them.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    // ViewModelComposable gets the remembered view model, a false flag and a content lambda that
    // receives the view model as it.
    ViewModelComposable(
        viewModel = remember {
            ProfileViewModel(
                alertBuilder = alertBuilder,
                hudBuilder = hudBuilder,
                navigator = ProfileRoutingNavigator()
            )
        },
        false
    ) {
        profileSectionContent(it)
    }
}

@Composable
fun ProfileLayoutImpl(viewModel: ProfileViewModel) {
    // Collecting the flow as Compose state makes each new requiresPaymentInfo value recompose this
    // layout, so the card gets the current flag rather than a one-time read.
    val requiresPaymentInfoState = viewModel.requiresPaymentInfo.stateFlow.collectAsState()

    // The system back gesture calls the same onClosePressed as the top bar's back arrow, so both
    // ways of leaving go through one handler.
    BackHandler {
        viewModel.onClosePressed()
    }

    Column(
        modifier = Modifier
            .background(composeThemedColor(Colors.backgroundColor)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Large padding above and below separates the bar from the card. The chat button shows
        // only when the view model's isChatButtonVisible allows it.
        BaseAuthenticationTopBar(
            modifier = Modifier
                .padding(top = LayoutConstants.paddingLarge.dp, bottom = LayoutConstants.paddingLarge.dp),
            navigationAction = { viewModel.onClosePressed() },
            supportChatAction = { viewModel.onChatPressed() },
            navigationType = AuthNavigationType.Back,
            isChatButtonVisible = viewModel.isChatButtonVisible
        )

        // Each of the three rows gets a label, a details label and its own view model handler.
        // Only requiresPaymentInfo comes from collected state.
        ProfileRoundedCard(
            title = viewModel.title,
            subtitle = viewModel.text,
            accountLabelText = viewModel.accountLabelText,
            accountDetailsLabelText = viewModel.accountDetailsLabelText,
            onAccountPressed = { viewModel.onAccountPressed() },
            paymentLabelText = viewModel.paymentLabelText,
            paymentDetailsLabelText = viewModel.paymentDetailsLabelText,
            onPaymentPressed = { viewModel.onPaymentPressed() },
            notificationsLabelText = viewModel.notificationsLabelText,
            notificationsDetailsLabelText = viewModel.notificationsDetailsLabelText,
            onNotificationsPressed = { viewModel.onNotificationsPressed() },
            requiresPaymentInfo = requiresPaymentInfoState.value,
        )

        // Indented by the huge padding on the start side so the sign-out link and version label
        // sit inward from the card's left edge.
        Column(
            modifier = Modifier
                .padding(start = LayoutConstants.paddingHuge.dp, top = LayoutConstants.paddingLarge.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            XBLinkButton(
                onClick = { viewModel.onSignOutPressed() },
                text = viewModel.signOutButtonTitle,
                textStyle = TextStyles.textErrorLarge
            )
            // The two spacers have equal weights, so they split the height left below the sign-out
            // link evenly and place the version label midway in that space.
            Spacer(modifier = Modifier.weight(1f))
            AppVersionLayout(appVersionLabel = viewModel.appVersionLabelText)
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Stacks a title over body text, separated by small padding, inside a block padded by the large
 * constant.
 */
@Composable
fun ProfileHeader(title: String, body: String) {
    Column(
        modifier = Modifier
            .padding(LayoutConstants.paddingLarge.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        XBTitleText(
            text = title,
            modifier = Modifier.padding(bottom = LayoutConstants.paddingSmall.dp)
        )
        XBText(text = body)
    }
}
