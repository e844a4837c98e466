/*
 * Shows a placeholder message inside a padded, top-aligned row, using the large on-background text
 * style with centered alignment.
 */
package bike.x.ui.main.journey

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.Dimens
import bike.x.ui.common.XBText

@Composable
fun NoJourneySelectedLayout(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes before the padding, so the padding sits inside whatever size the
    // caller gives.
    Row(
        modifier = modifier.padding(horizontal = Dimens.big(), vertical = Dimens.big()),
        verticalAlignment = Alignment.Top
    ) {
        XBText(text, style = TextStyles.textOnBackground2Large.copy(textAlign = TextAlign.CENTER))
    }
}
