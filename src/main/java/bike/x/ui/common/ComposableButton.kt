/*
 * Reusable Compose buttons for the app's screens, most of them built from shared Colors,
 * TextStyles and LayoutConstants. XBIconTextButton and XBTextButton hand their click, enabled
 * state, colours and shape to the private XBBaseButton, which wraps a material Button; each then
 * picks its own content style, using Colors.onBackground3 for text (and the icon) while disabled.
 * Colours for these buttons are ARGB Ints, turned into Compose colours only inside XBBaseButton.
 * ToolbarButton stacks an optional count badge over an icon button in a Box. The @Preview
 * functions at the end render sample buttons whose clicks only write a debug log line.
 */
package bike.x.ui.common

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import bike.x.R
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.util.composeThemedColor
import bike.x.util.KalugaImage
import bike.x.util.toComposeTextStyle

import com.splendo.kaluga.logging.debug
import com.splendo.kaluga.resources.Image

/**
 * Toolbar button showing an icon, with an optional badge count in the top end corner.
 */
@Composable
fun ToolbarButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean,
    badge: Int? = null,
    @DrawableRes iconResId: Int
) {
    // The Box holds the button and the badge as siblings; the badge comes later, so it draws on
    // top, and its own align(TopEnd) overrides the TopStart default to pin it to the opposite
    // corner.
    Box(contentAlignment = Alignment.TopStart) {
        // Zero content padding keeps the Button's default inner padding from shrinking the room
        // left for the large icon inside the fixed medium button size; clip = true on the shadow
        // cuts the content to the rounded shape.
        Button(
            onClick = onClick,
            modifier = modifier
                .border(BorderStroke(0.dp, Color.Transparent))
                .size(
                    LayoutConstants.iconButtonSizeMedium.width.dp,
                    LayoutConstants.iconButtonSizeMedium.height.dp
                )
                .shadow(
                    elevation = LayoutConstants.menuButtonShadowOffset.dp,
                    shape = roundedCornerShape(LayoutConstants.menuButtonCornerRadius.dp),
                    clip = true
                ),
            enabled = enabled,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Colors.surfaceColor.composeThemedColor()
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            // The tint repaints the drawable in the theme's onBackground colour, so any icon
            // resource blends with the surface background whatever colours it was drawn in.
            Image(
                painter = painterResource(id = iconResId),
                contentDescription = "profile",
                modifier = Modifier
                    .size(
                        LayoutConstants.iconSizeLarge.width.dp,
                        LayoutConstants.iconSizeLarge.height.dp
                    ),
                colorFilter = ColorFilter.tint(Colors.onBackgroundColor.composeThemedColor())
            )
        }
        // A null badge draws nothing, but zero is still shown as "0"; a badge of 12 draws "12".
        // The minimum width keeps short counts at least Dimens.big() wide, and longer counts widen
        // the circle clip into a pill; clip comes before background, so the fill is clipped too.
        if (badge != null) {
            Text(
                text = badge.toString(),
                modifier = Modifier
                    .defaultMinSize(minWidth = Dimens.big())
                    .clip(CircleShape)
                    .background(Colors.errorColor.composeThemedColor())
                    .align(alignment = Alignment.TopEnd),
                style = TextStyle(
                    color = Colors.onErrorColor.composeThemedColor(),
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}

/**
 * Image-only button whose drawable scales to fit the IconButton's bounds with its aspect ratio
 * kept; the description stays null unless the caller gives one.
 */
@Composable
fun PersonalAccountSignInButton(
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    onClick: () -> Unit,
    @DrawableRes resId: Int
) {
    IconButton(
        onClick = { onClick() },
        modifier = modifier
    ) {
        Image(
            painterResource(id = resId),
            contentDescription = contentDescription,
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Button with an optional icon and text, built on XBBaseButton with the caller's shape and
 * elevation, which default to rounded corners of textButtonCornerRadius. Every colour here is an
 * ARGB Int.
 */
@Composable
fun XBIconTextButton(
    modifier: Modifier = Modifier,
    text: String? = null,
    onClick: () -> Unit,
    enabled: Boolean = true,
    @ColorInt textColor: Int = Colors.onPrimary,
    icon: Image?,
    iconSize: LayoutConstants.Size = LayoutConstants.iconSizeMedium,
    @ColorInt iconColor: Int = Colors.onPrimary,
    spacing: Dp = LayoutConstants.paddingSmall.dp,
    elevation: ButtonElevation = ButtonDefaults.elevation(),
    @ColorInt backgroundColor: Int = Colors.primary,
    @ColorInt disabledBackgroundColor: Int = Colors.background,
    shape: Shape = RoundedCornerShape(LayoutConstants.textButtonCornerRadius.dp)
) {
    XBBaseButton(
        modifier = modifier,
        onClick = onClick,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        backgroundColor = backgroundColor,
        disabledBackgroundColor = disabledBackgroundColor
    ) {
        // While disabled, the caller's textColor is ignored and the text is greyed with
        // onBackground3. Either way the result is a copy of textOnPrimary, so the shared style is
        // left as it is.
        val style = if (enabled) {
            TextStyles.textOnPrimary.copy(color = textColor)
        } else {
            TextStyles.textOnPrimary.copy(color = Colors.onBackground3)
        }
        // The icon tint follows the same rule as the text, so icon and label grey out together.
        val contentColor = if (enabled) {
            iconColor
        } else {
            Colors.onBackground3
        }
        XBIconText(
            text = text,
            textStyle = style,
            icon = icon,
            iconSize = iconSize,
            iconColor = contentColor,
            iconSpacing = spacing
        )
    }
}

/**
 * Text button with a main line and an optional line beneath it. It passes no shape or elevation,
 * so it gets XBBaseButton's defaults: corner radius cornerRadiusSmall and the default elevation.
 */
@Composable
fun XBTextButton(
    modifier: Modifier = Modifier,
    primaryText: String,
    secondaryText: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
    textColor: Int? = null,
    backgroundColor: Int = Colors.primary,
    disabledBackgroundColor: Int = Colors.background,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    XBBaseButton(
        modifier = modifier,
        onClick = onClick,
        enabled = enabled,
        backgroundColor = backgroundColor,
        disabledBackgroundColor = disabledBackgroundColor,
        contentPadding = contentPadding,
    ) {
        // A null textColor keeps textOnPrimary's own colour. Disabled always wins: with enabled =
        // false the text is onBackground3 even if a textColor is given.
        val style = if (enabled) {
            textColor?.let { color ->
                TextStyles.textOnPrimary.copy(color = color)
            } ?: TextStyles.textOnPrimary
        } else {
            TextStyles.textOnPrimary.copy(color = Colors.onBackground3)
        }
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = primaryText,
                style = style.toComposeTextStyle()
            )
            // The subtitle style is fixed and does not follow the enabled state, so only the
            // primary line greys out.
            val secondaryTextStyle = TextStyles.buttonSubtitle
            // Both null and "" skip the second Text, leaving the Column with the primary line
            // alone.
            if (!secondaryText.isNullOrEmpty() ) {
                Text(
                    text = secondaryText,
                    style = secondaryTextStyle.toComposeTextStyle()
                )
            }

        }
    }
}

/**
 * Fixed-size icon button: a large icon inside a medium button. The size is chained after the
 * caller's modifier, so a size the caller already set constrains it first.
 */
@Composable
fun XBIconButton(
    icon: Image,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean = true
) {
    IconButton(
        onClick = onClick,
        modifier = modifier.size(
            LayoutConstants.iconButtonSizeMedium.width.dp,
            LayoutConstants.iconButtonSizeMedium.height.dp
        ),
        enabled = enabled,
    ) {
        KalugaImage(
            modifier = Modifier
                .size(
                    LayoutConstants.iconSizeLarge.width.dp,
                    LayoutConstants.iconSizeLarge.height.dp
                ),
            image = icon
        )
    }
}

/**
 * Underlined text link with a minimum height of sizeMediumLarge. The whole Box is clickable, and
 * the same onClick also goes to XBLinkText.
 */
@Composable
fun XBLinkButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String,
    textStyle: bike.x.shared.resources.TextStyle = TextStyles.linkButton
) {
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .heightIn(min = LayoutConstants.sizeMediumLarge.dp),
        contentAlignment = Alignment.Center,
    ) {
        // underLined = true is set on a copy of the given style, so any style passed in is shown
        // underlined.
        XBLinkText(
            onClick = onClick,
            text = text,
            style = textStyle.copy(underLined = true)
        )
    }
}

/**
 * Base for the text buttons. heightIn sets only a minimum, so content taller than buttonHeight
 * makes the button grow, and Color(Int) reads each colour Int as packed ARGB.
 */
@Composable
private fun XBBaseButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    enabled: Boolean,
    height: Dp = LayoutConstants.buttonHeight.dp,
    elevation: ButtonElevation = ButtonDefaults.elevation(),
    shape: Shape = RoundedCornerShape(LayoutConstants.cornerRadiusSmall.dp),
    @ColorInt backgroundColor: Int = Colors.primary,
    @ColorInt disabledBackgroundColor: Int = Colors.background,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = height),
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(backgroundColor),
            disabledBackgroundColor = Color(disabledBackgroundColor)
        ),
        contentPadding = contentPadding
    ) {
        content()
    }
}

/**
 * Toolbar button preview with no badge, so only the icon is drawn.
 */
@Preview
@Composable
fun ToolbarButtonPreview() {
    ToolbarButton(
        onClick = { debug { "ToolbarButtonPreview" } },
        enabled = true,
        iconResId = R.drawable.profile
    )
}

@Preview
@Composable
fun TransparentUnderlinedButtonPreview() {
    XBLinkButton(
        onClick = { debug { "TransparentUnderlinedButtonPreview" } },
        text = "TransparentUnderlinedButtonPreview"
    )
}

@Preview
@Composable
fun GoogleSignInButtonPreview() {
    PersonalAccountSignInButton(
        onClick = { debug { "GoogleSignInButtonPreview" } },
        resId = R.drawable.google_sign_in
    )
}

/**
 * Enabled preview with textColor set, so the label shows onBackground3 through the enabled branch
 * rather than the disabled one.
 */
@Preview(apiLevel = 33)
@Composable
fun PrimaryButtonPreview() {
    XBTextButton(
        onClick = { debug { "PrimaryButton clicked" } },
        primaryText = "PrimaryButton",
        enabled = true,
        textColor = Colors.onBackground3
    )
}
