/*
 * Chooses which tab to select whenever a new tab list arrives. It prefers a newly created
 * journey's tab, then the currently selected tab, then the first tab.
 */
package bike.x.shared.viewModels.journey

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

open internal class JourneyViewModelTabsCollector(private val model: JourneyViewModel) : FlowCollector<List<JourneyTabViewModel>> {

    override suspend fun emit(value: List<JourneyTabViewModel>) {
        val selectedId = model.selectedTabBikeId.value
        val selectedTab = value.firstOrNull { tab -> tab.id == selectedId }
        val newlyCreated = model.newJourney.firstOrNull()

        if (newlyCreated != null) {
            // first throws NoSuchElementException if no tab's id matches the new journey's bikeId.
            val newlyCreatedTab = value.first { it.id == newlyCreated.bikeId }
            model.onTabSelected(newlyCreatedTab)
        } else if (selectedTab != null) {
            model.onTabSelected(selectedTab)
        } else if (model.appVariant.isStandAloneApp
                && value.firstOrNull()?.type is JourneyTabViewModel.TabType.Add) {
            // Do not select the 'Add' tab in the stand-alone app
        } else {
            // With no new journey, an empty list reaches this branch, and first then throws
            // NoSuchElementException.
            model.onTabSelected(value.first())
        }
    }
}
