/*
 * Renders a vertical card of toolbar icon buttons from a ToolbarViewModel, wrapped in
 * ViewModelComposable with its loading indicator turned off. The chat badge flag and count are
 * collected from state flows, so changes to them recompose the buttons, while the profile flag and
 * chat button visibility are read as plain values. Each button forwards its press to a matching
 * view model handler.
 */
package bike.x.ui.toolbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.R
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.toolbar.ToolbarViewModel
import bike.x.ui.common.RoundedCard
import bike.x.ui.common.ToolbarButton
import bike.x.ui.common.architecture.viewModel.ViewModelComposable

@Composable
fun ToolbarLayout(viewModel: ToolbarViewModel, modifier: Modifier = Modifier) {
    ViewModelComposable(viewModel, showLoading = false) {
        val chatBadgeVisible = it.isChatBadgeVisible.stateFlow.collectAsState()
        // Read as a plain value rather than collected from a flow, unlike the two chat values
        // around it.
        val profileBadgeVisible = it.isProfileBadgeVisible
        val chatBadgeNumber = it.chatBadgeNumber.stateFlow.collectAsState()
        RoundedCard(modifier) {
            Column(
                Modifier.padding(LayoutConstants.paddingSmall.dp),
                verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // All buttons share one weight, so visible buttons split the column's remaining
                // height equally, a third each when all three show.
                val weightModifier = Modifier.weight(1f)
                // This flag decides whether the whole profile button appears, not just a badge on
                // it.
                if (profileBadgeVisible) ToolbarButton(weightModifier, it::onProfilePressed, true, iconResId = R.drawable.profile)
                if (it.isChatButtonVisible) {
                    // The badge gets the count only while the badge flag is true, otherwise null.
                    ToolbarButton(
                        weightModifier,
                        it::onChatPressed,
                        true,
                        badge = if (chatBadgeVisible.value) chatBadgeNumber.value else null,
                        iconResId = R.drawable.chat,
                    )
                }
                // The location button has no visibility condition and is always shown.
                ToolbarButton(weightModifier, it::onAdjustMapZoomAndCenterPressed, true, iconResId = R.drawable.location)
            }
        }
    }
}
