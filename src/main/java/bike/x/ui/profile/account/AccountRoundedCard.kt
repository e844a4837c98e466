/*
 * Shows a person's account details inside a rounded card tinted with the themed surface color. A
 * header with the given title and subtitle sits above three read-only rows for name, email and
 * phone number. The caller supplies every shown string, and nothing here reads, stores or edits
 * them.
 */
package bike.x.ui.profile.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.RoundedCard
import bike.x.ui.profile.ProfileHeader
import bike.x.ui.profile.ProfileSettingsRow
import bike.x.util.composeThemedColor

/**
 * The caller's modifier comes first in the chain, so this card's full width and horizontal padding
 * are added after whatever the caller set.
 */
@Composable
fun AccountRoundedCard(
    title: String,
    subtitle: String,
    nameText: String,
    emailText: String,
    phoneNumberText: String,
    detailColor: Color,
    modifier: Modifier = Modifier
) {
    // Since padding follows fillMaxWidth, the medium horizontal inset is taken from within the
    // full width rather than added to it.
    RoundedCard(
        modifier
            .fillMaxWidth()
            .padding(horizontal = LayoutConstants.paddingMedium.dp),
        composeThemedColor(Colors.surfaceColor)
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ProfileHeader(
                title,
                subtitle,
            )
            // The rows pass an empty lambda and showEndIcon = false. Only the phone row also sets
            // showDivider = false; the other two keep the default.
            ProfileSettingsRow("Name", nameText, {}, showEndIcon = false)
            ProfileSettingsRow("Email address", emailText, {}, showEndIcon = false)
            // As the last row, it drops the divider so that no separator follows the card's final
            // entry.
            ProfileSettingsRow("Phone number", phoneNumberText, {}, showDivider = false, showEndIcon = false)
        }
    }
}
