/*
 * Shows the active journey screen. The outer composable creates a navigator and a journey view
 * model once and collects the model's state flows. From that state it chooses between the locking
 * instructions and the journey card. The card composable draws the tab rows above a body whose
 * content model is rebuilt only when the journey arguments change. Back presses go to the journey
 * model whenever it reports that it should handle them.
 */
package bike.x.ui.main.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.RectCorner
import bike.x.shared.models.TabColumn
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.models.journey.FinishedJourneysActions
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.journey.JourneyContentViewModel
import bike.x.shared.viewModels.journey.JourneyTabViewModel
import bike.x.shared.viewModels.journey.JourneyViewModel
import bike.x.ui.common.BackHandler
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.architecture.viewModel.ViewModelComposable

@Composable
fun ActiveJourneyLayout() {

    // Both objects are remembered, so recompositions keep the same navigator and model, and the
    // model is always built around this navigator instance.
    val navigator = remember { JourneyRoutingNavigator() }
    val model = remember { JourneyViewModel(navigator) }

    ViewModelComposable(model) {
        // Each collectAsState call subscribes to one flow, so an emission on any of these flows
        // recomposes this block with the new value.
        val tabs = it.tabs.stateFlow.collectAsState().value
        val tabColumns = it.tabColumns.stateFlow.collectAsState().value
        val selectedJourney = it.selectedJourney.stateFlow.collectAsState().value
        val journeyChangesRepo = it.journeyChangesRepo
        val surfaceRoundedCorners = it.surfaceRoundedCorners.stateFlow.collectAsState().value
        val bikeSelected = it.isBikeSelected.stateFlow.collectAsState().value
        val areLockInstructionsVisible =
            it.areLockInstructionsVisible.stateFlow.collectAsState().value

        // The handler is enabled only while shouldHandleBackPress is true; when it is false, back
        // presses fall through to the default behaviour.
        BackHandler(model.shouldHandleBackPress) {
            model.onBackPressed()
        }

        // Lock instructions win over the journey card, but both branches need a selected journey,
        // so a null journey draws nothing.
        if (areLockInstructionsVisible && selectedJourney != null) {
            LockingInstructionsLayout(selectedJourney, it.navigator)
        } else if (selectedJourney != null) {
            // The locally remembered navigator is passed here, and 3 caps how many flexible tabs
            // share one row.
            ActiveJourneyLayoutImpl(
                selectedJourney,
                journeyChangesRepo,
                surfaceRoundedCorners,
                bikeSelected,
                it.addBikeText,
                tabs,
                tabColumns,
                3,
                navigator
            )
        }
    }
}

/**
 * Holds no state of its own and receives everything as parameters, so it can be shown with any
 * journey and tab data.
 */
@Composable
fun ActiveJourneyLayoutImpl(
    activeJourney: ActiveJourney,
    journeyRemover: FinishedJourneysActions,
    bodyRoundedCorners: List<RectCorner>,
    isBikeSelected: Boolean,
    noBikeSelectedText: String,
    tabViewModels: List<JourneyTabViewModel>,
    tabColumns: List<TabColumn>,
    maxFlexibleTabsPerRow: Int,
    navigator: JourneyRoutingNavigator
) {
    RoundedCard(
        Modifier.fillMaxWidth().padding(LayoutConstants.paddingMedium.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(LayoutConstants.paddingSmall.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            JourneyTabsLayout(
                tabViewModels,
                tabColumns,
                maxFlexibleTabsPerRow
            )
            // Remembered for the current arguments, so a recomposition of this column keeps the
            // content model and only a change of journey, corners, remover or navigator builds a
            // new one.
            val journeyContentViewModel = remember(activeJourney, bodyRoundedCorners, journeyRemover, navigator) {
                JourneyContentViewModel(activeJourney, bodyRoundedCorners, journeyRemover, navigator)
            }

            // The body receives the remembered content model, along with the bike flag and the
            // text used when no bike is selected.
            ViewModelComposable(journeyContentViewModel) {
                JourneyBodyLayout(
                    it,
                    isBikeSelected,
                    noBikeSelectedText,
                    Modifier.fillMaxWidth()
                )
            }
        }
    }
}
