/*
 * Chooses which profile screen fills the profile area from three visibility flows on
 * ProfileViewModel. Each flow is collected as Compose state, so changing a flag in the view model
 * recomposes and swaps the shown layout. The section layouts receive only the navigator, while the
 * overview receives the whole view model.
 */
package bike.x.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import bike.x.shared.resources.Colors
import bike.x.shared.viewModels.profile.ProfileViewModel
import bike.x.ui.profile.account.AccountLayout
import bike.x.ui.profile.notification.NotificationLayout
import bike.x.ui.profile.payment.PaymentLayout
import bike.x.util.composeThemedColor

/**
 * Shows the account, payment or notification section when it is visible,
 * otherwise the profile overview.
 */
internal val profileSectionContent = @Composable { viewModel: ProfileViewModel ->
  val accountVisibility by viewModel.isAccountVisible.stateFlow.collectAsState()
  // Delegated with by, so each read in the when below takes the latest collected value.
  val paymentsVisibility by viewModel.isPaymentsVisible.stateFlow.collectAsState()
  val notificationsVisibility by viewModel.isNotificationsVisible.stateFlow.collectAsState()

  // Fills the whole screen so whichever section or overview is chosen sits on one background.
  Column(
    modifier = Modifier.fillMaxSize().background(composeThemedColor(Colors.backgroundColor)),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {

    // Checked in order, so account wins over payments, and payments over notifications, when
    // several flags are true at once.
    when {
      // Only an exact true shows a section; null or false falls through to the next check.
      accountVisibility == true -> AccountLayout(viewModel.navigator)
      // Reached only when account visibility is not exactly true. For example, account null and
      // payments true shows PaymentLayout.
      paymentsVisibility == true -> PaymentLayout(viewModel.navigator)
      // If all three flags are false or null, none of these branches match and the overview is
      // shown.
      notificationsVisibility == true -> NotificationLayout(viewModel.navigator)
      else -> ProfileLayoutImpl(viewModel)
    }
  }
}
