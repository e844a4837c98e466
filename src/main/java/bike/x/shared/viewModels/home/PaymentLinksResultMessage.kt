/*
 * Holds a payment setup response and returns fixed text with its string form interpolated.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.links.PaymentSetupResponse

class PaymentLinksResultMessage(private val result: PaymentSetupResponse) : () -> String {
    override fun invoke() = "result is $result"
}
