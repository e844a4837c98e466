/*
 * Compose wrappers that draw text in the app's shared TextStyles, an icon row with optional text,
 * and a bordered text field tied to an observable string subject. Each text helper turns a shared
 * TextStyle into a Compose style with toComposeTextStyle and passes it to material Text.
 * XBTextField takes its first text from the subject's stateFlow, keeps its own remembered
 * TextFieldValue, and sends every edit back through post. The preview functions show sample
 * instances.
 */
package bike.x.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.util.KalugaImageIcon
import bike.x.util.composeThemedColor
import bike.x.util.toComposeTextStyle

import com.splendo.kaluga.architecture.observable.SimpleInitializedSubject
import com.splendo.kaluga.architecture.observable.subjectOf
import com.splendo.kaluga.resources.Image

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/**
 * Lays out an icon and optional text in a row, both centered vertically, with iconSpacing between
 * them.
 */
@Composable
fun XBIconText(
    modifier: Modifier = Modifier,
    text: String?,
    textStyle: TextStyle = TextStyles.textOnBackground2Medium,
    icon: Image?,
    iconSize: LayoutConstants.Size,
    iconColor: Int = Colors.onPrimary,
    iconSpacing: Dp = LayoutConstants.paddingSmall.dp,
) {
    // spacedBy adds space only between children, so a row with just the icon has no trailing gap.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(iconSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The width and height of LayoutConstants.Size are read as dp, and the integer iconColor
        // is wrapped into a Compose Color to tint the image.
        KalugaImageIcon(
            modifier = Modifier.size(iconSize.width.dp, iconSize.height.dp),
            image = icon,
            tint = Color(iconColor),
        )
        // A null text leaves out the text child, so only the icon is drawn.
        text?.let { XBText(text, style = textStyle) }
    }
}

/**
 * Needs the ExperimentalComposeUiApi opt-in. The default colors make the background and all
 * indicator lines transparent, so the border added below is the only outline.
 */
@ExperimentalComposeUiApi
@Composable
fun XBTextField(
    value: SimpleInitializedSubject<String>,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: androidx.compose.ui.text.TextStyle = TextStyles.textField.toComposeTextStyle(),
    label: (@Composable () -> Unit)? = null,
    placeholder: String = "",
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    visualTransformation: VisualTransformation = VisualTransformation.None,
    colors: TextFieldColors = TextFieldDefaults.textFieldColors(
        backgroundColor = Color.Transparent,
        cursorColor = composeThemedColor(Colors.primaryColor),
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent,
    ),
) {
    // Subscribes to the subject so this composable recomposes when the subject emits.
    val text = value.stateFlow.collectAsState()
    // remember has no key, so text.value seeds the field only on first composition. After that the
    // local TextFieldValue keeps the text, cursor and selection across recompositions.
    val textFieldValue = remember { mutableStateOf(TextFieldValue(text.value)) }

    // The same shape clips the one-dp border drawn around the field.
    val shape = RoundedCornerShape(LayoutConstants.cornerRadiusSmall.dp)

    // Each edit is posted to the subject first and then stored locally. Storing the whole
    // TextFieldValue, not just the string, keeps the cursor where the user placed it.
    TextField(
        value = textFieldValue.value,
        onValueChange = {
            value.post(it.text)
            textFieldValue.value = it
        },
        modifier = modifier.border(BorderStroke(1.dp, composeThemedColor(Colors.onBackground4Color)), shape),
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        label = label,
        placeholder = { XBText(placeholder, style = TextStyles.textOnBackground4Large) },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        interactionSource = interactionSource,
        colors = colors,
    )
}

/**
 * Title text in TextStyles.title; the modifier passes straight through to Text.
 */
@Composable
fun XBTitleText(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier, style = TextStyles.title.toComposeTextStyle())

/**
 * Heading text in TextStyles.heading.
 */
@Composable
fun XBHeadingText(text: String, modifier: Modifier = Modifier) =
    Text(text, modifier, style = TextStyles.heading.toComposeTextStyle())

/**
 * The base text helper; its style defaults to TextStyles.textOnBackground2Large and can be
 * overridden.
 */
@Composable
fun XBText(text: String, modifier: Modifier = Modifier, style: TextStyle = TextStyles.textOnBackground2Large) =
    Text(text, modifier, style = style.toComposeTextStyle())

/**
 * clickable is chained after the caller's modifier, so the click area covers whatever size and
 * padding that modifier sets.
 */
@Composable
fun XBLinkText(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, style: TextStyle = TextStyles.linkButton) =
    Text(text, modifier.clickable(onClick = onClick), style = style.toComposeTextStyle())


/**
 * Preview of the heading style with sample text.
 */
@Composable
@Preview
fun XBHeadingTextPreview() = XBHeadingText("SubTitleTextPreview")

@Composable
@Preview
fun XBTextPreview() = XBText("SubTitleTextPreview")

/**
 * Preview of an empty field that shows only its placeholder, backed by a fresh subject holding an
 * empty string.
 */
@ExperimentalComposeUiApi
@Composable
@Preview
fun XBTextFieldPreview() {
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    XBTextField(
        value = subjectOf(""),
        placeholder = "BaseTextFieldPreview",
    )
    coroutineScope.cancel()
}

/**
 * Preview of a link whose click does nothing.
 */
@Composable
@Preview
fun XBLinkTextPreview() = XBLinkText("TransparentUnderlinedTextPreview", onClick = {})
