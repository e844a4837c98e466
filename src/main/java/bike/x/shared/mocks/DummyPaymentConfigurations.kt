/*
 * Defines one euro payment configuration keyed by bike category, with a direct-payment standard
 * rate and an invoiced e-bike rate.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.PaymentConfigurationData
import bike.x.shared.models.data.PaymentData
import bike.x.shared.models.data.PaymentDataType

internal object DummyPaymentConfigurations {

  /**
   * The first four arguments are positional and must follow the constructor's order. The named
   * interval and fee arguments may come in any order, as the two entries show.
   */
  val configuration = PaymentConfiguration(
    PaymentConfigurationData(
      documentID = "1",
      currency = "EUR",
      paymentData = mapOf(
        "standard" to PaymentData(
          9.0, PaymentDataType.DIRECT, false, 1.0,
          startInterval = 1200,
          unitFee = .05, unitInterval = 60,
        ),
        "e-bike" to PaymentData(
          20.0, PaymentDataType.INVOICE, true, 5.0,
          startInterval = 60, unitInterval = 1,
          unitFee = 1.00,
        ),
      )
    )
  )
}
