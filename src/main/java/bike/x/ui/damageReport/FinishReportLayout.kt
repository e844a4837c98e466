/*
 * Renders the last step of a damage report: a back button, a title, a centred description and a
 * finish button, all taking their content from FinishDamageReportViewModel. FinishReportLayout
 * binds the view model through ViewModelComposable and passes it to FinishReportContent.
 * FinishReportContent places the back button and a centred column together in one Box. The back
 * button calls onBackPressed and the finish button calls onNextPressed. The screen takes no other
 * input.
 */
package bike.x.ui.damageReport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.damageReport.FinishDamageReportViewModel
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable

import com.splendo.kaluga.resources.tinted

@Composable
fun FinishReportLayout(viewModel: FinishDamageReportViewModel) {
    ViewModelComposable(viewModel, false) { FinishReportContent(it) }
}

@Composable
private fun FinishReportContent(viewModel: FinishDamageReportViewModel) {
    Box(
        Modifier.padding(LayoutConstants.paddingSmall.dp),
        contentAlignment = Alignment.TopStart
    ) {
        XBIconButton(
            Images.back.tinted(Colors.onBackground),
            Modifier.align(Alignment.TopStart),
            viewModel::onBackPressed
        )

        // The column is drawn after the back button inside the Box, so the two overlap. The
        // title's top padding moves its text down from the top edge they share.
        Column(
            verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMediumLarge.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            XBTitleText(
                viewModel.title,
                Modifier
                    .padding(horizontal = LayoutConstants.paddingLarge.dp)
                    .padding(top = LayoutConstants.paddingLarge.dp)
            )

            // The copy changes only textAlign to centre and keeps the rest of
            // textOnBackground2Large. The horizontal padding keeps long descriptions away from the
            // screen edges.
            XBText(
                viewModel.description,
                Modifier.padding(horizontal = LayoutConstants.paddingMediumLarge.dp),
                TextStyles.textOnBackground2Large.copy(textAlign = TextAlign.CENTER)
            )

            // Tapping this button calls onNextPressed, the same handler that moves the defect
            // screen forward.
            XBIconTextButton(
                Modifier.fillMaxWidth(),
                viewModel.button,
                viewModel::onNextPressed,
                icon = Images.finish
            )
        }
    }
}
