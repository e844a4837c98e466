/*
 * Returns this view model's bound onTabSelected as a tab callback.
 */
package bike.x.shared.viewModels.journey

private fun JourneyViewModel.addTabViewModelHandler(): (JourneyTabViewModel) -> Unit = ::onTabSelected
