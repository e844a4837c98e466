/*
 * Draws a permissions screen as a centred card over a full-screen overlay, driven by a
 * PermissionsViewModel that is built once per navigator. The top-level composable collects the
 * view model's subtitle and its list of card view models as Compose state, so new values on those
 * flows recompose the screen. Each card's button flow is collected on its own, and a card is drawn
 * only while that state is non-null, with its fields handed as plain values to PermissionLayout.
 * PermissionsHeaderLayout and PermissionLayout hold no state and only arrange text, image and
 * button inside flat rounded cards.
 */
package bike.x.ui.permission

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.permissions.PermissionsViewModel
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.XBHeadingText
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.KalugaImage
import bike.x.util.LocalAlertBuilder
import bike.x.util.composeThemedColor
import com.splendo.kaluga.resources.Image

@Composable
fun PermissionsLayout(navigator: HomeRoutingNavigator) {
    // The !! throws if no enclosing composition provides an alert builder, which the view model
    // needs as its alert presenter.
    val builder = LocalAlertBuilder.current!!

    // remember(navigator) keeps one view model across recompositions and builds a new one only
    // when a different navigator instance is passed in.
    ViewModelComposable(
        remember(navigator) {
            PermissionsViewModel(
                alertPresenter = builder,
                navigator = navigator,
            )
        },
        false,
    ) { viewModel ->

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Colors.overlayColor.composeThemedColor()),
        ) {
            // Only the subtitle is observed here; the title is read directly from viewModel.title,
            // so later title changes are not picked up by this collection.
            val subtitle by viewModel.subtitle.stateFlow.collectAsState()

            RoundedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(LayoutConstants.paddingMedium.dp),
            ) {

                // Adds space above the first item, on top of the padding the header applies
                // itself.
                Spacer(modifier = Modifier.height(LayoutConstants.paddingSmall.dp))

                Column(
                    verticalArrangement = Arrangement.spacedBy(
                        LayoutConstants.paddingSmall.dp,
                    ),
                    horizontalAlignment = Alignment.Start,
                ) {
                    PermissionsHeaderLayout(
                        title = viewModel.title,
                        subtitle = subtitle,
                        modifier = Modifier
                            .padding(top = LayoutConstants.paddingSmall.dp)
                            .padding(horizontal = LayoutConstants.paddingSmall.dp),
                    )

                    // A new list from this flow recomposes the whole set of cards below.
                    val cardsState by viewModel.permissionCardViewModels.stateFlow.collectAsState()

                    // collectAsState runs inside the loop without a key, so each remembered
                    // collection is tied to the card's position in the list. A missing button icon
                    // falls back to Images.logo.
                    cardsState.forEach { cardViewModel ->
                        val state by cardViewModel.buttonViewModel.stateFlow.collectAsState()
                        // Cards without a button model are skipped
                        state?.let { buttonViewModel ->
                            PermissionLayout(

                                modifier = Modifier
                                    .padding(horizontal = LayoutConstants.paddingSmall.dp),
                                title = cardViewModel.title,
                                description = cardViewModel.description,
                                imagePlaceholder = cardViewModel.imagePlaceholder,
                                buttonTitle = buttonViewModel.text,
                                buttonIcon = buttonViewModel.icon ?: Images.logo,
                                onButtonPressed = { buttonViewModel.onPressed() },
                                isButtonEnabled = buttonViewModel.isEnabled,
                            )
                        }
                    }

                    // This zero-size spacer still counts as a child of the spacedBy column, so it
                    // adds one more paddingSmall gap below the last card.
                    Spacer(modifier = Modifier)
                }
            }
        }
    }
}

/**
 * Holds no state of its own: the image and texts sit in a row above a full-width button, and the
 * caller supplies the enabled flag and the click handler.
 */
@Composable
fun PermissionLayout(
    title: String,
    description: String,
    imagePlaceholder: Image,
    buttonTitle: String,
    buttonIcon: Image,
    onButtonPressed: () -> Unit,
    isButtonEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    NonElevatedRoundedCard(
        modifier = modifier
            .fillMaxWidth(),
        backgroundColor = Colors.surfaceColor.composeThemedColor(),
    ) {
        Column(
            modifier = Modifier
                .padding(LayoutConstants.paddingSmall.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Large padding on start, top and end but only medium padding at the bottom, which
            // keeps the row closer to the button below it.
            Row(
                modifier = Modifier
                    .padding(
                        start = LayoutConstants.paddingLarge.dp,
                        top = LayoutConstants.paddingLarge.dp,
                        end = LayoutConstants.paddingLarge.dp,
                        bottom = LayoutConstants.paddingMedium.dp,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The image is a fixed 80 dp square, and its medium end padding separates it from
                // the text column.
                KalugaImage(
                    modifier = Modifier
                        .padding(end = LayoutConstants.paddingMedium.dp)
                        .size(80.dp),
                    image = imagePlaceholder,
                )
                Column(
                    verticalArrangement = Arrangement.spacedBy(
                        LayoutConstants.paddingSmall.dp,
                    ),
                    horizontalAlignment = Alignment.Start,
                ) {
                    XBHeadingText(text = title)
                    XBText(
                        text = description,
                        style = TextStyles.textOnBackground3Medium,
                    )
                }
            }
            // When isButtonEnabled is false the button is disabled and does not deliver
            // onButtonPressed.
            XBIconTextButton(
                modifier = Modifier.fillMaxWidth(),
                text = buttonTitle,
                icon = buttonIcon,
                enabled = isButtonEnabled,
                onClick = onButtonPressed,
                textColor = Colors.onPrimary,
                iconSize = LayoutConstants.iconSizeMedium,
            )
        }
    }
}

/**
 * Shows the screen title above the subtitle in a flat card that uses the same surface colour as
 * the permission cards.
 */
@Composable
fun PermissionsHeaderLayout(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    NonElevatedRoundedCard(
        modifier = modifier
            .fillMaxWidth(),
        backgroundColor = Colors.surfaceColor.composeThemedColor(),
    ) {
        Column(
            modifier = Modifier
                .padding(LayoutConstants.paddingLarge.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The small bottom padding is the only gap between the title and the subtitle.
            XBHeadingText(text = title, modifier = Modifier.padding(bottom = LayoutConstants.paddingSmall.dp))
            XBText(text = subtitle)
        }
    }
}
