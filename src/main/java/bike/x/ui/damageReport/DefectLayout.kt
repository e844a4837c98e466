/*
 * Renders the screen where the subject of a defect is typed in for a damage report. DefectLayout
 * binds the AddDefectViewModel through ViewModelComposable and passes it, with the caller's
 * FocusRequester, to DefectContent. DefectContent places a back button and a centred column
 * together in one Box. The text field's keyboard action and the button both call onNextPressed, so
 * either one moves the flow on. The view model's callbacks show or hide the keyboard.
 */
package bike.x.ui.damageReport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.damageReport.AddDefectViewModel
import bike.x.ui.common.XBIconButton
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.XBText
import bike.x.ui.common.XBTextField
import bike.x.ui.common.XBTitleText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.EffectShowHideKeyboard

import com.splendo.kaluga.resources.tinted

/**
 * Because of this experimental marker, every caller must also opt in to ExperimentalComposeUiApi.
 */
@ExperimentalComposeUiApi
@Composable
fun DefectLayout(viewModel: AddDefectViewModel, focusRequester: FocusRequester) {
    // The FocusRequester is passed on unchanged, so the caller that created it can later request
    // focus on the text field.
    ViewModelComposable(viewModel, false) { DefectContent(it, focusRequester) }
}

@ExperimentalComposeUiApi
@Composable
private fun DefectContent(viewModel: AddDefectViewModel, focusRequester: FocusRequester) {
    Box(
        Modifier.padding(LayoutConstants.paddingSmall.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // A Box stacks its children, so the column drawn after this button overlaps it; the button
        // stays pinned to the top-start corner.
        XBIconButton(
            Images.back.tinted(Colors.onBackground),
            Modifier.align(Alignment.TopStart),
            viewModel::onBackPressed
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingLarge.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The extra top padding moves the title down from the top edge, which it shares with
            // the back button.
            XBTitleText(
                viewModel.title,
                Modifier
                    .padding(horizontal = LayoutConstants.paddingLarge.dp)
                    .padding(top = LayoutConstants.paddingLarge.dp)
            )
            XBText(viewModel.description)

            // Attaching focusRequester here makes this field the one that receives focus when the
            // caller asks for it.
            XBTextField(
                viewModel.defectSubject,
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingSmall.dp)
                    .focusRequester(focusRequester),
                placeholder = viewModel.hint,
                keyboardType = KeyboardType.Email,
                keyboardActions = KeyboardActions { viewModel.onNextPressed() },
            )

            XBIconTextButton(
                Modifier.fillMaxWidth(),
                viewModel.button,
                viewModel::onNextPressed,
                icon = Images.wrench
            )

            // Passes the view model's showKeyboard and hideKeyboard to the shared keyboard effect,
            // which runs as part of this content.
            EffectShowHideKeyboard(viewModel::showKeyboard, viewModel::hideKeyboard)
        }
    }
}
