/*
 * Composes the account profile screen from an AccountViewModel that is created once per navigator
 * and handed to ViewModelComposable. The view model supplies fixed strings and a colour, plus five
 * label flows. Those flows are collected as Compose state, so the card and footer text recompose
 * when their values change. Back, chat and reset-password actions are forwarded to view model
 * methods. AccountInfo renders the account-created and most-recent-ride lines beneath the reset
 * link.
 */
package bike.x.ui.profile.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.account.AccountViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BackHandler
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.XBLinkButton
import bike.x.ui.common.XBText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder

@Composable
fun AccountLayout(navigator: ProfileRoutingNavigator) {
    // Both builders must be provided by an enclosing composition local; the !! throws here if
    // either is missing.
    val alertBuilder = LocalAlertBuilder.current!!
    val hudBuilder = LocalHudBuilder.current!!
    ViewModelComposable(
        remember(navigator) {
            AccountViewModel(
                alertBuilder,
                hudBuilder,
                navigator
            )
        },
        false
    ) { viewModel ->
        val rowsDetailColor = Color(viewModel.rowsDetailColor)
        val name by viewModel.nameLabelText.stateFlow.collectAsState()
        val email by viewModel.emailLabelText.stateFlow.collectAsState()
        val phone by viewModel.phoneLabelText.stateFlow.collectAsState()
        val accountCreated by viewModel.accountCreatedLabelText.stateFlow.collectAsState()
        val mostRecentRide by viewModel.mostRecentRideLabelText.stateFlow.collectAsState()
        // The system back gesture and the top bar's back arrow both end in onBackPressed.
        BackHandler { viewModel.onBackPressed() }
        BaseAuthenticationTopBar(
            navigationType = AuthNavigationType.Back,
            modifier = Modifier.padding(
                top = LayoutConstants.paddingLarge.dp,
                bottom = LayoutConstants.paddingLarge.dp,
            ),
            navigationAction = viewModel::onBackPressed,
            supportChatAction = viewModel::onChatPressed,
            isChatButtonVisible = viewModel.isChatButtonVisible
        )
        AccountRoundedCard(
            viewModel.title,
            viewModel.text,
            name,
            email,
            phone,
            rowsDetailColor
        )
        Column(
            modifier = Modifier.padding(
                start = LayoutConstants.paddingHuge.dp,
                top = LayoutConstants.paddingLarge.dp
            ),
            verticalArrangement = Arrangement.Top,
        ) {
            XBLinkButton(
                onClick = viewModel::onResetPasswordPressed,
                text = viewModel.resetPasswordButtonTitle,
                textStyle = TextStyles.textOnBackground2Large
            )
            // The two weights split leftover column height 2:1, so 90dp free gives 60dp above
            // AccountInfo and 30dp below.
            Spacer(modifier = Modifier.weight(2.0f))
            AccountInfo(accountCreated, mostRecentRide)
            Spacer(modifier = Modifier.weight(1.0f))
        }
    }
}

/**
 * Stacks the two prepared strings with paddingSmall between them; no formatting happens here.
 */
@Composable
fun AccountInfo(creationText: String, latestRideText: String) {
    Column(
        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
    ) {
        XBText(creationText)
        XBText(latestRideText)
    }
}
