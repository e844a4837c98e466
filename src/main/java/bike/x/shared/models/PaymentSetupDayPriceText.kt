/*
 * Exposes the day price text as a private function object localizing its key on call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

private object PaymentSetupDayPriceText : () -> String {
  override fun invoke(): String = "payment_setup_day_price_text".localized()
}
