package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import kotlinx.coroutines.flow.FlowCollector

internal class SetupPaymentCollector(private val model: ParkingSpotViewModel) : FlowCollector<Boolean> {
    // A false value while the payment setup is shown leads back to bike selection.
    override suspend fun emit(value: Boolean) {
        // A false value on any other screen is ignored, so navigation there stays unchanged.
        if (value.not() && model.isSetupPayment(model.navigator)) {
            model.navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.SelectBike)
        }
    }
}
