/*
 * Returns true only when payment info is required and the payment state is anything other than
 * VALID.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.data.PaymentState

internal object RequiresAndHasNoValidPayment {

    operator fun invoke(requiresPaymentInfo: Boolean, state: PaymentState): Boolean =
        requiresPaymentInfo && state != PaymentState.VALID
}
