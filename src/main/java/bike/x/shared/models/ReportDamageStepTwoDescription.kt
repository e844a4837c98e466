/*
 * Exposes step two of damage reporting as a private function object localizing its key on call.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.localized

private object ReportDamageStepTwoDescription : () -> String {
  override fun invoke(): String = "report_damage_step_two_description".localized()
}
