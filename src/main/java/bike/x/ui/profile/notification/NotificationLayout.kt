/*
 * Builds the notification settings screen in Compose: a top bar with back and optional chat
 * actions above a rounded card with a header and two switch rows. NotificationLayout creates a
 * NotificationsViewModel from the navigator and from alert and HUD builders read from composition
 * locals. It wires back presses, chat taps and switch toggles to that view model's methods. Each
 * switch's checked state is read from a view model state flow, so a switch only changes position
 * after the view model emits a new value. ProfileNotificationSettingsRow is a stateless row that
 * lays out two texts, a switch and an optional divider.
 */
package bike.x.ui.profile.notification

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.profile.NotificationsViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BackHandler
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.NonElevatedRoundedCard
import bike.x.ui.common.XBText
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.profile.ProfileHeader
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalHudBuilder
import bike.x.util.composeThemedColor

import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.hud.HUD

@Composable
public fun NotificationLayout(navigator: ProfileRoutingNavigator) {
    // The !! makes composition throw if no enclosing provider has set an alert builder; the HUD
    // builder on the next line works the same way.
    val alertBuilder: AlertPresenter.Builder = LocalAlertBuilder.current!!
    val hudBuilder: HUD.Builder = LocalHudBuilder.current!!
    // remember keyed on navigator keeps one view model across recompositions and builds a new one
    // only when a different navigator is passed in.
    ViewModelComposable(remember(navigator) { NotificationsViewModel(alertBuilder, hudBuilder, navigator) }, false) { viewModel ->
        BackHandler { viewModel.onBackPressed() }

        Column(
            Modifier
                .fillMaxSize()
                .background(Colors.backgroundColor.composeThemedColor()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BaseAuthenticationTopBar(
                Modifier.padding(
                    top = LayoutConstants.paddingLarge.dp,
                    bottom = LayoutConstants.paddingLarge.dp
                ),
                viewModel::onBackPressed,
                viewModel::onChatPressed,
                AuthNavigationType.Back,
                isChatButtonVisible = viewModel.isChatButtonVisible
            )

            NonElevatedRoundedCard(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingMedium.dp),
                shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp)
            ) {
                // collectAsState subscribes to each flow, and reading .value in the rows below
                // makes this card recompose whenever either option's state changes.
                val activeRideState = viewModel.activeRideOptionState.stateFlow.collectAsState()
                val nearbyParkingSpotState =
                    viewModel.nearbyParkingSpotOptionState.stateFlow.collectAsState()
                Column {
                    ProfileHeader(title = viewModel.title, body = viewModel.subTitle)
                    // Only the first row draws a divider, so a line separates the two rows and
                    // none follows the last one.
                    ProfileNotificationSettingsRow(
                        title = viewModel.activeRideOptionTitle,
                        detail = viewModel.activeRideOptionSubtitle,
                        enabled = activeRideState.value,
                        onToggle = viewModel::onToggleActiveRide,
                        showDivider = true
                    )
                    ProfileNotificationSettingsRow(
                        title = viewModel.nearbyParkingSpotOptionTitle,
                        detail = viewModel.nearbyParkingSpotOptionSubtitle,
                        enabled = nearbyParkingSpotState.value,
                        onToggle = viewModel::onToggleNearbyParkingSpot,
                        showDivider = false
                    )
                }
            }
        }
    }
}

@Composable
public fun ProfileNotificationSettingsRow(
    title: String,
    detail: String,
    enabled: Boolean,
    onToggle: () -> Unit,
    showDivider: Boolean = true
) {

    // The Box stacks the text column and the switch in the same area, pinning one to the start
    // edge and the other to the end edge, both vertically centred.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(top = LayoutConstants.paddingMedium.dp)
    ) {
        Column(
            Modifier
                .align(Alignment.CenterStart)
                .padding(start = LayoutConstants.paddingLarge.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            XBText(title)
            XBText(detail, style = TextStyles.textOnBackground4Medium)
            // The Box pads only the top, so this spacer under the texts supplies the row's bottom
            // spacing and sets where the bottom-aligned divider appears.
            Spacer(Modifier.height(LayoutConstants.paddingMediumLarge.dp))
        }
        Switch(
            checked = enabled,
            onCheckedChange = { onToggle() },
            Modifier
                .align(Alignment.CenterEnd)
                .padding(end = LayoutConstants.paddingLarge.dp),
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color(Colors.onPrimary),
                checkedTrackColor = Color(Colors.unlock),
                uncheckedThumbColor = Color(Colors.onPrimary),
                uncheckedTrackColor = Color(Colors.onBackground3)
            )
        )
        // The divider is aligned to the bottom start of the Box, under the spacer, and drawn at
        // half opacity.
        if (showDivider) {
            Divider(
                color = Colors.onBackground4Color.composeThemedColor(),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .alpha(0.5f)
            )
        }

    }
}
