/*
 * Draws the damage-report prompt from a ReportDamageViewModel: a close icon pinned to the
 * top-right corner over a centred column of title, description and two buttons. All text comes
 * from the view model and every tap is handed back to it, so this layout holds no state. Close
 * calls onBackPressed, the wrench button calls onNextPressed and the check button calls
 * finishJourney(false).
 */
package bike.x.ui.damageReport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.damageReport.ReportDamageViewModel
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTitleText

import com.splendo.kaluga.resources.tinted

@Composable
internal fun ReportDamageLayout(viewModel: ReportDamageViewModel) {
    // The Box lets the close button overlap the column, and the column's top padding keeps the
    // title clear of it.
    Box(modifier = Modifier.padding(LayoutConstants.paddingSmall.dp), contentAlignment = Alignment.TopStart) {
        XBIconButton(
            icon = Images.close.tinted(Colors.onBackground),
            modifier = Modifier.align(Alignment.TopEnd),
            onClick = viewModel::onBackPressed
        )
        Column(
            modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingLarge.dp),
        ) {
            XBTitleText(viewModel.title)
            XBText(viewModel.description)
            // Both buttons take weight 1f, so they split the row width evenly whatever their label
            // lengths.
            Row(
                horizontalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMedium.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The positive answer continues the report through onNextPressed instead of ending
                // the flow.
                XBIconTextButton(
                    modifier = Modifier.weight(1f),
                    text = viewModel.positiveButton,
                    icon = Images.wrench,
                    backgroundColor = Colors.error,
                    onClick = viewModel::onNextPressed,
                )
                // The negative answer ends the journey here, passing false to finishJourney.
                XBIconTextButton(
                    modifier = Modifier.weight(1f),
                    text = viewModel.negativeButton,
                    icon = Images.check,
                    backgroundColor = Colors.unlock,
                    onClick = { viewModel.finishJourney(false) },
                )
            }
        }
    }
}
