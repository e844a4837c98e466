package bike.x.shared.mocks

import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.PaymentConfigurationData
import bike.x.shared.models.data.PaymentData
import bike.x.shared.models.data.PaymentDataType

private object DummyPaymentConfigurations {

  val configuration = PaymentConfiguration(
    PaymentConfigurationData(
      uid = "1",
      key = "EUR",
      products = mapOf(
        "standard" to PaymentData(
          9.0, PaymentDataType.DIRECT, false, 1.0,
          minutesFree = 1200,
          amountExtraMinute = .05, maxMinutes = 60,
        ),
        "e-bike" to PaymentData(
          20.0, PaymentDataType.INVOICE, true, 5.0,
          minutesFree = 60, maxMinutes = 1,
          amountExtraMinute = 1.00,
        ),
      )
    )
  )
}
