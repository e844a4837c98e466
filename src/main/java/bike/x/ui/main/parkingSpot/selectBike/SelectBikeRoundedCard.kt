/*
 * Renders the card for choosing a bike at a parking spot. It stacks a header with a close action,
 * a bike-number text field, a status area, and a bottom area that is either an unlock button or a
 * hint text. Every string and flag comes from the caller, and the bike number lives in the passed
 * subject rather than in local state. The three selection flags may overlap, so the status area
 * checks them in a fixed order. The bottom area depends only on isSelectionAvailable, so it can
 * disagree with what the status area shows.
 */
package bike.x.ui.main.parkingSpot.selectBike

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.shared.util.pairOf
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTitleText
import bike.x.util.composeThemedColor

import com.splendo.kaluga.architecture.observable.StateFlowInitializedSubject

/**
 * The focusRequester is handed unchanged to SelectBikeTextField, so whoever holds it can request
 * focus on that field. The annotation is needed because the function takes a FocusRequester and
 * calls helpers under the experimental Compose UI API.
 */
@ExperimentalComposeUiApi
@Composable
fun SelectBikeRoundedCard(
    onCrossPressed: () -> Unit,
    titleText: String,
    bottomText: String,
    bikeNotAvailableText: String,
    bikeTypeText: String,
    notesText: String,
    startPriceText: String,
    startText: String,
    intervalPriceText: String,
    intervalText: String,
    dayPriceText: String,
    dayText: String,
    isSelectionAvailable: Boolean,
    isSelectionUnavailable: Boolean,
    isSelectionPending: Boolean,
    buttonTitle: String,
    onSelectBikePressed: () -> Unit,
    bikeNumberText: StateFlowInitializedSubject<String>,
    requiresPaymentInfo: Boolean,
    focusRequester: FocusRequester
) {
    NonElevatedRoundedCard(
        modifier = Modifier.padding(LayoutConstants.paddingSmall.dp),
        backgroundColor = Colors.surfaceColor.composeThemedColor()
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The close callback and title go straight to the header, which draws the top row of
            // the card.
            SelectBikeRoundedCardHeader(
                onCrossPressed = onCrossPressed,
                text = titleText
            )

            // The field reads and writes the shared bikeNumberText subject, so typed input reaches
            // the caller through that subject. The unavailable and pending flags are passed on so
            // the field can reflect the selection state.
            SelectBikeTextField(
                text = bikeNumberText,
                isBikeNotAvailable = isSelectionUnavailable,
                isSelectionPending = isSelectionPending,
                focusRequester = focusRequester,
                modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp)
            )

            // The bottom padding always applies, even when the when below draws nothing, so a
            // pending selection still leaves this gap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = LayoutConstants.paddingMediumLarge.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Branches are tried top to bottom and only the first true one runs. If pending
                // and available are both true, nothing appears here. notesText shows only when all
                // three flags are false and the notes are non-empty.
                when {
                    isSelectionPending -> {
                        // Nothing gets shown
                    }
                    isSelectionUnavailable -> {
                        XBText(
                            text = bikeNotAvailableText,
                            modifier = Modifier.padding(top = LayoutConstants.paddingMediumLarge.dp),
                            style = TextStyles.textErrorLarge
                        )
                    }
                    isSelectionAvailable -> {
                        XBTitleText(
                            text = bikeTypeText,
                            modifier = Modifier.padding(top = LayoutConstants.paddingMediumLarge.dp)
                        )

                        // Without payment info the list is empty, so the loop draws no rows. The
                        // padded column and the bike type title are still shown.
                        val priceList = if (requiresPaymentInfo) {
                            listOf(
                                pairOf(startText, startPriceText),
                                pairOf(intervalText, intervalPriceText),
                                pairOf(dayText, dayPriceText)
                            )
                        } else {
                            listOf()
                        }

                        Column(
                            modifier =
                            Modifier
                                .padding(
                                    horizontal = LayoutConstants.paddingHuge.dp,
                                    vertical = LayoutConstants.paddingMedium.dp
                                ),
                            verticalArrangement =
                            Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Each pair destructures as label first, then price. The rows appear
                            // in the order start, interval, day.
                            for ((title, price) in priceList) {
                                Row(
                                    modifier = Modifier,
                                    horizontalArrangement = Arrangement.spacedBy(
                                        LayoutConstants.paddingMediumLarge.dp
                                    ),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The label takes all width left over after the price and
                                    // aligns to its end, so labels sit flush against their prices
                                    // in every row.
                                    XBText(
                                        text = title,
                                        modifier = Modifier.weight(1f),
                                        style = TextStyles.textOnBackground2Large.copy(
                                            textAlign = TextAlign.END
                                        )
                                    )
                                    // The price keeps its natural width. The end padding keeps it
                                    // from touching the card edge.
                                    XBText(
                                        text = price,
                                        modifier = Modifier.padding(
                                            end = LayoutConstants.paddingLarge.dp
                                        ),
                                        style = TextStyles.textOnBackground2Large.copy(
                                            textAlign = TextAlign.START
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // This uses Compose's own Text and TextAlign rather than XBText and the shared
                    // TextAlign used elsewhere in this card.
                    notesText.isNotEmpty() -> {
                        Text(
                            text = notesText,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                            style = TextStyle(
                                color = Colors.onBackgroundColor.composeThemedColor()
                            )
                        )
                    }
                }
            }

            // When available and pending are both true, the button is shown disabled while the
            // status area above stays empty.
            if (isSelectionAvailable) {
                XBIconTextButton(
                    modifier = Modifier
                        .padding(horizontal = LayoutConstants.paddingSmall.dp)
                        .padding(bottom = LayoutConstants.paddingSmall.dp)
                        .fillMaxWidth(),
                    text = buttonTitle,
                    onClick = onSelectBikePressed,
                    enabled = !isSelectionPending,
                    textColor = Colors.onUnlock,
                    icon = Images.unlocked,
                    iconColor = Colors.onUnlock,
                    iconSize = LayoutConstants.iconSizeMedium,
                    backgroundColor = Colors.unlock
                )
            } else {
                // When no bike can be selected, the hint text takes the button's place, centered
                // and padded on three sides.
                XBText(
                    text = bottomText,
                    modifier =
                    Modifier
                        .padding(bottom = LayoutConstants.paddingLarge.dp)
                        .padding(horizontal = LayoutConstants.paddingLarge.dp),
                    style = TextStyles.textOnBackground2Large.copy(textAlign = TextAlign.CENTER)
                )
            }
        }
    }
}
