/*
 * Draws a full-width top bar for authentication screens, with an optional navigation button at the
 * start edge and an optional support chat button at the end edge. Both buttons are placed by a
 * ConstraintSet, whose reference names must match the layoutId strings given to the IconButtons.
 * AuthNavigationType picks the navigation icon, and both icons share the same size modifiers and
 * tint.
 */
package bike.x.ui.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintSet
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.util.KalugaImageIcon
import bike.x.util.composeThemedColor

@Composable
fun BaseAuthenticationTopBar(
    modifier: Modifier = Modifier,
    navigationAction: () -> Unit,
    supportChatAction: () -> Unit,
    navigationType: AuthNavigationType,
    isCloseButtonVisible: Boolean = true,
    isChatButtonVisible: Boolean,
    iconColor: Color = composeThemedColor(Colors.onBackgroundColor),
) {

    // Close button pinned to the start, support chat button to the end
    val constraints = ConstraintSet {
        // These ids are matched by string against the layoutId modifiers below, so renaming one
        // side without the other breaks the match.
        val closeButton = createRefFor("closeButton")
        val supportChatButton = createRefFor("supportChatButton")
        constrain(closeButton) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
        }
        constrain(supportChatButton) {
            top.linkTo(parent.top)
            end.linkTo(parent.end)
        }
    }

    ConstraintLayout(
        constraints,
        modifier = modifier.fillMaxWidth()) {

        // The buttons use the medium button size and the icons inside them use the large icon
        // size. Each takes its width and height from LayoutConstants values wrapped as Dp.
        val iconButtonModifier =
            Modifier.size(
                Dp(LayoutConstants.iconButtonSizeMedium.width),
                Dp(LayoutConstants.iconButtonSizeMedium.height))
        val iconModifier =
            Modifier.size(
                Dp(LayoutConstants.iconSizeLarge.width),
                Dp(LayoutConstants.iconSizeLarge.height))

        // CloseIcon
        if (isCloseButtonVisible) {

            // navigationAction fires for both Close and Back. navigationType only changes which
            // icon is drawn.
            IconButton(onClick = { navigationAction() },
                modifier = iconButtonModifier.layoutId("closeButton")) {
                NavigationIcon(navigationType, iconColor, iconModifier)
            }
        }
        // Support Chat
        if (isChatButtonVisible) {

            IconButton(onClick = { supportChatAction() },
                modifier = iconButtonModifier.layoutId("supportChatButton")) {
                SupportChatIcon(iconColor, iconModifier)
            }
        }
    }
}

@Composable
fun NavigationIcon(navigationType: AuthNavigationType, color: Color, modifier: Modifier = Modifier) {
    // The when has no else branch, so adding an AuthNavigationType value requires an image mapping
    // here.
    val image = when (navigationType) {
        AuthNavigationType.Close -> Images.close
        AuthNavigationType.Back -> Images.back
    }
    KalugaImageIcon(modifier, image, color)
}

/**
 * Uses the same icon helper as NavigationIcon with a fixed chat image.
 */
@Composable
fun SupportChatIcon(color: Color, modifier: Modifier = Modifier) = KalugaImageIcon(modifier, Images.chat, color)
