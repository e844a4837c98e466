/*
 * Returns the Strings title for a payment setup state; a new state needs its own branch here,
 * since this when has no else.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.Strings
import bike.x.shared.models.data.PaymentState

suspend fun PaymentState.paymentAlertTitle() = when (this) {
    PaymentState.PENDING -> Strings.paymentSetupPendingTitle
    PaymentState.REJECTED -> Strings.paymentSetupRejectedTitle
    PaymentState.VALID -> Strings.paymentSetupSuccessTitle
}
