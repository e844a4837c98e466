/*
 * Renders the lock-bike instruction screen from a LockBikeViewModel through a single stored
 * composable lambda. The lambda reads the title, chat visibility, animation, colour and both texts
 * from the view model, and hands the close and chat handlers back to it as method references.
 * Nothing is stored here beyond the lambda itself.
 */
package bike.x.ui.main.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.journey.LockBikeViewModel
import bike.x.ui.animation.LockInstructionsAnimation
import bike.x.ui.common.XBText
import bike.x.util.composeThemedColor

/**
 * Because the lambda is held as a property of an object, callers reuse one lambda instance instead
 * of building a new one on each call.
 */
public object ComposableSingletons {
    // Full-screen locking instructions: top bar, lock animation and the two instruction texts.
    internal val lockingInstructionsContent: @Composable (LockBikeViewModel) -> Unit = { viewModel: LockBikeViewModel ->
        Column(
            modifier = Modifier.background(composeThemedColor(Colors.primaryColor)).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Close and chat clicks go straight to the view model's handlers, and
            // isChatButtonVisible decides whether chat is enabled.
            LockingInstructionTopBar(
                title = viewModel.title,
                onCloseClicked = viewModel::onClosePressed,
                onChatClicked = viewModel::onChatPressed,
                isChatEnabled = viewModel.isChatButtonVisible,
                modifier = Modifier.padding(top = LayoutConstants.paddingLarge.dp, bottom = LayoutConstants.paddingLarge.dp),
            )
            // Centres the animation and both texts vertically within the area this column fills.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxSize(),
            ) {
                LockInstructionsAnimation(
                    viewModel.animation,
                    viewModel.animationColor,
                )
                // The top gap is paddingHuge times two, so the space above this text is twice the
                // space between the two texts.
                XBText(
                    text = viewModel.text,
                    style = TextStyles.textOnPrimary.copy(textAlign = TextAlign.CENTER),
                    modifier = Modifier
                        .padding(horizontal = LayoutConstants.paddingHuge.dp)
                        .padding(top = (LayoutConstants.paddingHuge * 2).dp),
                )
                // Uses the same centred style and side inset as the text above, but only a single
                // paddingHuge above it.
                XBText(
                    text = viewModel.verifyText,
                    style = TextStyles.textOnPrimary.copy(textAlign = TextAlign.CENTER),
                    modifier = Modifier
                        .padding(horizontal = LayoutConstants.paddingHuge.dp)
                        .padding(top = LayoutConstants.paddingHuge.dp),
                )
            }
        }
    }
}
