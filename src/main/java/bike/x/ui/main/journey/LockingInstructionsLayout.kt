/*
 * Shows the locking-instruction screen for an active journey and supplies its top bar.
 * LockingInstructionsLayout builds a LockBikeViewModel from the journey and navigator and hands it
 * to ViewModelComposable together with the content lambda. LockingInstructionTopBar overlays a
 * centred title on a close-and-chat bar.
 */
package bike.x.ui.main.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.journey.LockBikeViewModel
import bike.x.ui.common.AuthNavigationType
import bike.x.ui.common.BaseAuthenticationTopBar
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.util.composeThemedColor
import bike.x.util.toComposeTextStyle

import com.splendo.kaluga.logging.debug

@Composable
fun LockingInstructionsLayout(
    activeJourney: ActiveJourney,
    navigator: RoutingNavigator<*>
) {
    // remember keyed on both arguments keeps one view model across recompositions and builds a new
    // one only when the journey or navigator changes.
    ViewModelComposable(
        remember(activeJourney, navigator) { LockBikeViewModel(activeJourney, navigator) },
        false,
        { ComposableSingletons.lockingInstructionsContent(it) }
    )
}

@Composable
internal fun LockingInstructionTopBar(
    title: String,
    onCloseClicked: () -> Unit,
    onChatClicked: () -> Unit,
    isChatEnabled: Boolean,
    modifier: Modifier = Modifier
) {
    // Box stacks its children, so the title column is drawn over the bar rather than below it;
    // both fill the width, so the title is centred across the whole bar.
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The left action is always a Close button wired to onCloseClicked; the chat button
        // appears only while isChatEnabled is true.
        BaseAuthenticationTopBar(
            navigationAction = onCloseClicked,
            supportChatAction = onChatClicked,
            navigationType = AuthNavigationType.Close,
            isChatButtonVisible = isChatEnabled,
            iconColor = Colors.onPrimaryColor.composeThemedColor()
        )
        // BaseAuthenticationTopBar provides the chat button, this just provides the title
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title colour comes from lockingInstructionTitle, not from the iconColor given to
            // the top bar.
            Text(
                title,
                style = TextStyles.lockingInstructionTitle.toComposeTextStyle()
            )
        }
    }
}

@Preview
@Composable
fun LockingInstructionTopBarPreview() {
    // Passing true shows the chat button in the preview; both callbacks only write debug logs.
    LockingInstructionTopBar("LockingInstructionTopBar", { debug { "close pressed" } }, { debug { "chat pressed" } }, true)
}
