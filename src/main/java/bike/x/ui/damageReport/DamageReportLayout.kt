/*
 * Renders the damage report flow inside a box. It shows either locking instructions or one of
 * three report steps, chosen by flags on the report view model. Each flag is a state flow
 * collected as Compose state, so a change in the view model recomposes the layout and swaps the
 * shown step. The add-defect and finish-report view models are built here from their matching
 * state and cached with remember keyed on that state. All steps share the parent's navigator.
 */
package bike.x.ui.damageReport

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.damageReport.AddDefectViewModel
import bike.x.shared.viewModels.damageReport.FinishDamageReportViewModel
import bike.x.shared.viewModels.damageReport.ReportDamageViewModel
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.RoundedCard
import bike.x.ui.main.journey.LockingInstructionsLayout
import bike.x.util.composeThemedColor
import bike.x.util.LocalKeyboardBuilder

import com.splendo.kaluga.keyboard.ComposeFocusHandler

@ExperimentalComposeUiApi
@Composable
fun BoxScope.DamageReportLayout(damageViewModel: ReportDamageViewModel) {
    // The four visibility flags are collected on every composition, whichever branch ends up
    // drawn, so a change to any of them triggers recomposition.
    val isRootVisible by damageViewModel.isRootVisible.stateFlow.collectAsState()
    val isAddDefectVisible by damageViewModel.isAddDefectVisible.stateFlow.collectAsState()
    val isFinishReportVisible by damageViewModel.isFinishReportVisible.stateFlow.collectAsState()
    val areLockingInstructionsVisible by damageViewModel.areLockingInstructionsVisible.stateFlow.collectAsState()

    // Locking instructions take precedence: while their flag is true, no report card is drawn,
    // whatever the other three flags hold.
    if (areLockingInstructionsVisible) {
        // The lock state is collected only inside this branch, so it is read only while the
        // instructions are on screen.
        val lockInstructionsState by damageViewModel.lockInstructionsState.stateFlow.collectAsState()
        LockingInstructionsLayout(lockInstructionsState.activeJourney, damageViewModel.navigator)
    } else {
        // The card is padded horizontally, fills the width and is centred through align, which
        // needs the BoxScope receiver of this function.
        RoundedCard(
            modifier = Modifier
                .padding(horizontal = LayoutConstants.paddingMedium.dp)
                .fillMaxWidth()
                .align(Alignment.Center),
        ) {
            NonElevatedRoundedCard(
                modifier = Modifier.padding(LayoutConstants.paddingSmall.dp),
                backgroundColor = Colors.surfaceColor.composeThemedColor(),
            ) {
                // Branches are tested in order, so if several flags are true at once, root wins
                // over add defect, which wins over finish. With none true, the inner card stays
                // empty.
                when {
                    isRootVisible -> ReportDamageLayout(damageViewModel)
                    isAddDefectVisible -> {
                        val addDefectState by damageViewModel.addDefectState.stateFlow.collectAsState()
                        // This needs a keyboard builder supplied through LocalKeyboardBuilder. The
                        // non-null assertion throws if none is provided.
                        val keyboardBuilder = LocalKeyboardBuilder.current!!
                        // The requester is attached to the defect field, which the view model
                        // focuses; both are kept for this state across recompositions.
                        val focusRequester = remember { FocusRequester() }
                        DefectLayout(
                            remember(addDefectState) {
                                AddDefectViewModel(
                                    addDefectState.activeJourney,
                                    addDefectState.parkingSpotId,
                                    null,
                                    damageViewModel.navigator,
                                    ComposeFocusHandler(focusRequester),
                                    keyboardBuilder,
                                )
                            },
                            focusRequester,
                        )
                    }
                    isFinishReportVisible -> {
                        val finishReportState by damageViewModel.finishReportState.stateFlow.collectAsState()
                        // Sending the defect finishes the journey through the parent view model,
                        // passing true and the defect typed in the previous step.
                        FinishReportLayout(
                            remember(finishReportState) {
                                // Rebuilt only when finishReportState changes. The finish lambda
                                // reads the defect from the state it was created with.
                                FinishDamageReportViewModel(
                                    activeJourney = finishReportState.activeJourney,
                                    parkingSpotId = finishReportState.parkingSpotId,
                                    defect = finishReportState.defect,
                                    navigator = damageViewModel.navigator,
                                    finishJourney = { damageViewModel.finishJourney(true, finishReportState.defect) },
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}
