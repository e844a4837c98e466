/*
 * Binds this view model's onTabSelected as a callback for tab view models.
 */
package bike.x.shared.viewModels.journey

private fun JourneyViewModel.tabViewModelsHandler(): (JourneyTabViewModel) -> Unit = ::onTabSelected
