/*
 * Exposes the login button label as a private function object localizing its key on call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

private object LoginButton : () -> String {
  override fun invoke(): String = "login_button".localized()
}
