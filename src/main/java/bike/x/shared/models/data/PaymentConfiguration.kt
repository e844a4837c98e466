/*
 * Wraps payment configuration data, keeping its id and currency and looking up payment data by a
 * bike type's key, null when that type has none.
 */
package bike.x.shared.models.data

import bike.x.shared.models.BikeType

class PaymentConfiguration(data: PaymentConfigurationData) {
    val uid = data.documentID!!

    val currency = data.currency

    private val paymentData = data.paymentData

    operator fun get(bikeType: BikeType): PaymentData? = paymentData[bikeType.type]

    override fun toString() = super.toString() + """ (id: $uid paymentData: $paymentData)"""
}
