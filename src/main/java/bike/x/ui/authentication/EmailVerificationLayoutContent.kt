/*
 * Builds the email-verification screen as a composable lambda over its view model. A top bar with
 * back and chat actions, a card drawn by EmailVerificationCard, the resend hint and a resend link
 * button are stacked in one full-size Column. All behaviour goes through view-model method
 * references, so the layout keeps no state of its own.
 */
package bike.x.ui.authentication

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.authentication.EmailVerificationViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BackHandler
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBLinkButton
import bike.x.ui.common.XBText

// Screen content: top bar, verification card, resend hint and resend button centered between two spacers.
internal val emailVerificationLayoutContent: @Composable (EmailVerificationViewModel) -> Unit = { viewModel ->

    Column(Modifier.fillMaxSize()) {
        // System back and the top bar's navigation icon both call onBackPressed, so either path
        // leaves the screen the same way.
        BackHandler(onBack = viewModel::onBackPressed)
        // Large padding above and below the bar; the bottom part is the only gap between this bar
        // and the card.
        BaseAuthenticationTopBar(
            navigationAction = viewModel::onBackPressed,
            supportChatAction = viewModel::onChatPressed,
            modifier = Modifier.padding(
                top = LayoutConstants.paddingLarge.dp,
                bottom = LayoutConstants.paddingLarge.dp
            ),
            navigationType = AuthNavigationType.Back,
            isChatButtonVisible = viewModel.isChatButtonVisible
        )
        // The card gets no top padding because the top bar's bottom padding already separates
        // them.
        NonElevatedRoundedCard(

            modifier = Modifier.padding(
                start = LayoutConstants.paddingMedium.dp,
                end = LayoutConstants.paddingMedium.dp,
                bottom = LayoutConstants.paddingLarge.dp
            ),
            shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
            content = { EmailVerificationCard(viewModel) }
        )
        // Horizontal padding only, since the card's large bottom padding already spaces this hint
        // from the card.
        XBText(
            text = viewModel.resendEmailTitle,
            modifier = Modifier.padding(horizontal = LayoutConstants.paddingHuge.dp)
        )
        // Both spacers have weight 1, so they split the leftover height equally. Changing one
        // weight moves the button off center. Weight is only available inside this Column's scope.
        Spacer(Modifier.weight(1f))
        // The positional arguments are the modifier, the click action and the title, in that
        // order. The Column keeps its default start alignment, so this button needs its own
        // CenterHorizontally.
        XBLinkButton(
            Modifier.align(Alignment.CenterHorizontally),
            viewModel::onResendEmailPressed,
            viewModel.resendEmailButtonTitle
        )
        // When the content above fills the screen, there is no leftover height, so both spacers
        // shrink to zero and the button sits right under the hint.
        Spacer(Modifier.weight(1f))
    }

}
