/*
 * Wraps one localized warning description as a private function object that looks up its key on
 * each call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

private object BackToOneParkingSpotWarningDescription : () -> String {
  override fun invoke(): String = "back_to_one_parking_spot_warning_description".localized()
}
