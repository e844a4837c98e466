/*
 * Draws one horizontal row with a column for each label/value pair in items, the first string in a
 * small style above the second in a large style. The columns split the row's width by weight.
 */
package bike.x.ui.main.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.XBText

@Composable
fun JourneyDetailLayout(items: List<Pair<String, String>>, modifier: Modifier) {
    Row(
        modifier = modifier.padding(vertical = LayoutConstants.journeyContentPadding.vertical.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEachIndexed { i, pair ->
            // The third and fourth columns get more room than the others
            val weight = when (i) {
                // With four items the weights are 1, 1, 3 and 2, summing to 7, so the third column
                // gets 3/7 of the width. A fifth or later item gets weight 1.
                2 -> 3f
                3 -> 2f
                else -> 1f
            }
            // This uses a fresh Modifier, because the caller's modifier is already applied to the
            // Row.
            Column(
                modifier = Modifier.weight(weight),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                XBText(pair.first, style = TextStyles.textOnBackground4Small)
                XBText(pair.second, style = TextStyles.textOnBackground2Large)
            }
        }
    }
}
