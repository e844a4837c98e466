/*
 * Builds the profile settings card in Compose: a rounded, non-elevated card that holds a header
 * above a column of tappable settings rows. ProfileRoundedCard passes each label pair and press
 * callback to ProfileSettingsRow. It uses requiresPaymentInfo both to add the payment row and to
 * decide whether the account row draws a divider. In each row, taps on the row and on its
 * disclosure icon go to the same callback.
 */
package bike.x.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBText
import bike.x.ui.common.roundedCornerShape
import bike.x.util.composeThemedColor

import com.splendo.kaluga.resources.tinted

@Composable
fun ProfileRoundedCard(
    title: String,
    subtitle: String,
    accountLabelText: String,
    accountDetailsLabelText: String,
    paymentLabelText: String,
    paymentDetailsLabelText: String,
    notificationsLabelText: String,
    notificationsDetailsLabelText: String,
    onAccountPressed: () -> Unit,
    onPaymentPressed: () -> Unit,
    onNotificationsPressed: () -> Unit,
    modifier: Modifier = Modifier,
    requiresPaymentInfo: Boolean = false,
) {
    NonElevatedRoundedCard(
        modifier = modifier.padding(horizontal = Dp(LayoutConstants.paddingMedium)),
        shape = roundedCornerShape(Dp(LayoutConstants.cornerRadiusLarge)),
    ) {
        Column {
            ProfileHeader(
                title = title,
                body = subtitle,
            )
            // The notifications row keeps the default divider because the account row always
            // follows it.
            ProfileSettingsRow(
                title = notificationsLabelText,
                detail = notificationsDetailsLabelText,
                onClick = onNotificationsPressed,
            )
            // The account row draws a divider only when the payment row comes after it. With
            // requiresPaymentInfo false it is the last row and ends without a line.
            ProfileSettingsRow(
                title = accountLabelText,
                detail = accountDetailsLabelText,
                showDivider = requiresPaymentInfo,
                onClick = onAccountPressed,
            )
            if (requiresPaymentInfo) {
                // As the last row, the payment row never draws a divider.
                ProfileSettingsRow(
                    title = paymentLabelText,
                    detail = paymentDetailsLabelText,
                    showDivider = false,
                    onClick = onPaymentPressed,
                )
            }
        }
    }
}

@Composable
fun ProfileSettingsRow(
    title: String,
    detail: String,
    onClick: () -> Unit,
    showDivider: Boolean = true,
    showEndIcon: Boolean = true,
) {
    // Box lets the text column, icon and divider each align on their own within the row. Padding
    // comes before clickable, so the top padding strip is not part of the tap area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dp(LayoutConstants.paddingMedium))
            .clickable(onClick = onClick),
    ) {
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = Dp(LayoutConstants.paddingLarge)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            XBText(title)
            XBText(detail, style = TextStyles.textOnBackground4Medium)
            // The spacer adds space under the text, which sets the row's height and leaves room
            // above the bottom-aligned divider.
            Spacer(modifier = Modifier.height(Dp(LayoutConstants.paddingMediumLarge)))
        }
        if (showEndIcon) {
            // The icon button calls the same onClick as the row, so tapping either one has the
            // same effect.
            XBIconButton(
                icon = tinted(Images.disclosure, Colors.onBackground4),
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = Dp(LayoutConstants.paddingLarge)),
                onClick = onClick,
            )
        }
        // The divider sits at the row's bottom start edge at half opacity.
        if (showDivider) {
            Divider(
                color = Colors.onBackground4Color.composeThemedColor(),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .alpha(0.5f)
            )
        }
    }
}
