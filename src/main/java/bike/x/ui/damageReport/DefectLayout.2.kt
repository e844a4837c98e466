package bike.x.ui.damageReport

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi

import bike.x.shared.viewModels.damageReport.AddDefectViewModel
import bike.x.ui.common.architecture.viewModel.ViewModelComposable

@ExperimentalComposeUiApi
@Composable
fun DefectLayout(addDefectViewModel: AddDefectViewModel) {
    // The content lambda is empty, so nothing is drawn here beyond what ViewModelComposable
    // provides.
    ViewModelComposable(addDefectViewModel, false) { }
}
