/*
 * Wraps PaymentInfoData and exposes only its state, copied once at construction.
 */
package bike.x.shared.models.data

class PaymentInfo(data: PaymentInfoData) {

    val state: PaymentState = data.state
}
