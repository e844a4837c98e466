/*
 * Draws a full-screen redirect screen whose content comes from a RedirectViewModel built from the
 * given navigator and handed to ViewModelComposable. The title and description are collected from
 * the view model's flows as Compose state, so new values recompose the card. The two button labels
 * are read as plain properties. Taps on the card's button and on the link below it are forwarded
 * to the view model's press handlers.
 */
package bike.x.ui.redirect

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.redirect.RedirectViewModel
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBLinkButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTextButton
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.KalugaImage
import bike.x.util.composeThemedColor

@ExperimentalFoundationApi
@Composable
fun RedirectLayout(navigator: HomeRoutingNavigator) = ViewModelComposable(RedirectViewModel(navigator)) { viewModel ->

    val title by viewModel.titleText.stateFlow.collectAsState()
    // Reading title or description below subscribes this composable to the matching flow, so only
    // these two texts update live.
    val description by viewModel.descriptionText.stateFlow.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(composeThemedColor(Colors.backgroundColor)),
        contentAlignment = Alignment.TopStart
    ) {
        // Aligning the column to Center overrides the Box's TopStart default, so the card and link
        // sit in the middle of the screen.
        Column(modifier = Modifier.align(Alignment.Center), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The card fills the width but is inset by medium padding on each side.
            NonElevatedRoundedCard(
                Modifier.fillMaxWidth().padding(horizontal = Dp(LayoutConstants.paddingMedium))
            ) {
                Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    KalugaImage(
                        modifier = Modifier.padding(Dp(LayoutConstants.paddingHuge)),
                        image = Images.logo
                    )

                    // Title and description share the large horizontal inset so their left edges
                    // line up, and the description's larger bottom gap sets it apart from the
                    // button.
                    XBTitleText(
                        title,
                        modifier = Modifier
                            .padding(bottom = Dp(LayoutConstants.paddingMedium))
                            .padding(horizontal = Dp(LayoutConstants.paddingLarge))
                    )

                    XBText(
                        description,
                        modifier = Modifier
                            .padding(bottom = Dp(LayoutConstants.paddingLarge))
                            .padding(horizontal = Dp(LayoutConstants.paddingLarge))
                    )

                    XBTextButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Dp(LayoutConstants.paddingMedium))
                            .padding(bottom = Dp(LayoutConstants.paddingMedium)),
                        primaryText = viewModel.buttonText,
                        onClick = viewModel::onRedirectPressed
                    )
                }
            }
            // The link sits outside the card and is centred on its own, even though the column
            // aligns its other children to the start.
            XBLinkButton(
                text = viewModel.companionLoginButtonText,
                onClick = viewModel::onCompanionLoginButtonPressed,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = Dp(LayoutConstants.paddingSmall))
            )
        }
    }
}
