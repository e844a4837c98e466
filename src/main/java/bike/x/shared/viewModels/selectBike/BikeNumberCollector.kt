/*
 * Writes the formatted form back to the view model's bike number only when formatting changed it,
 * so already formatted input is not rewritten.
 */
package bike.x.shared.viewModels.selectBike

import kotlinx.coroutines.flow.FlowCollector

internal class BikeNumberCollector(private val viewModel: SelectBikeViewModel): FlowCollector<String> {
    override suspend fun emit(value: String) {
        val formatted = SelectBikeViewModel.formatInput(value)
        if (formatted != value) {
            viewModel._bikeNumber.value = formatted
        }
    }
}
