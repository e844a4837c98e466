/*
 * Base for payment calculators, giving subclasses the payment data and one currency formatter
 * built from the given currency and the default locale.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.data.PaymentData

import com.splendo.kaluga.base.text.NumberFormatStyle
import com.splendo.kaluga.base.text.NumberFormatter
import com.splendo.kaluga.base.utils.Locale

open class BasePaymentCalculator(protected val paymentData: PaymentData, currency: String) {

    val formatter: NumberFormatter = NumberFormatter(Locale.defaultLocale, NumberFormatStyle.Currency(currency, 1))
}
