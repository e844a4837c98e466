/*
 * Exposes the sign-up tab title as a private function object localizing its key on call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

private object SignUpTabTitle : () -> String {
  override fun invoke(): String = "sign_up_tab_title".localized()
}
