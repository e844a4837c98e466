package bike.x.ui.damageReport

import androidx.compose.runtime.Composable

import bike.x.shared.viewModels.damageReport.FinishDamageReportViewModel
import bike.x.ui.common.architecture.viewModel.ViewModelComposable

@Composable
fun FinishReportLayout(finishDamageReportViewModel: FinishDamageReportViewModel) {
    // This follows the same pattern as DefectLayout, with an empty content lambda.
    ViewModelComposable(finishDamageReportViewModel, false) { }
}
