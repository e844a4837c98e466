/*
 * Renders a code-entry area where typing happens in an invisible text field and the characters
 * appear one per bordered box. Edits from the field are posted to the shared subject, and the
 * subject's state flow drives both the field's value and the boxes, so the subject holds the only
 * copy of the text. Callers supply a FocusRequester to focus the hidden field and bring up the
 * keyboard. Box borders switch to red for an unavailable bike unless a selection is still pending.
 */
package bike.x.ui.main.parkingSpot.selectBike

import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.Dimens
import bike.x.ui.common.roundedCornerShape
import bike.x.util.composeThemedColor

import com.splendo.kaluga.architecture.observable.StateFlowInitializedSubject

import kotlin.math.abs

@Composable
fun SelectBikeTextField(
    text: StateFlowInitializedSubject<String>,
    isBikeNotAvailable: Boolean,
    isSelectionPending: Boolean,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    // Collecting the subject's state flow as Compose state makes every posted value recompose both
    // the field and the box row.
    val inputTextState = text.stateFlow.collectAsState()

    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Text, cursor, background and indicator colors are all transparent, so the field
            // stays focusable and takes input while showing nothing; the boxes below carry the
            // visible text.
            TextField(
                value = inputTextState.value,
                onValueChange = { text.post(it)},
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = TextFieldDefaults.textFieldColors(
                    textColor = Color.Transparent,
                    backgroundColor = Color.Transparent,
                    cursorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shorter input is padded with spaces up to four characters, so "12" becomes "12" plus
            // two spaces and renders as four boxes, two of them empty.
            val stringDigit = if (inputTextState.value.length == 4) {
                inputTextState.value
            } else {
                inputTextState.value + " ".repeat(abs(inputTextState.value.length - 4))
            }
            // One box is emitted per character of the padded string.
            for (index in stringDigit.indices) {
                DigitRoundedText(
                    digit = stringDigit[index].toString(),
                    isBikeNotAvailable = isBikeNotAvailable,
                    isSelectionPending = isSelectionPending,
                    modifier = Modifier.padding(LayoutConstants.paddingSmall.dp)
                )
            }
        }
    }
}

/**
 * Draws a single character centered in a fixed-size box with a 1 dp rounded border.
 */
@Composable
fun DigitRoundedText(
    digit: String,
    isBikeNotAvailable: Boolean,
    isSelectionPending: Boolean,
    modifier: Modifier = Modifier
) {
    val shape = roundedCornerShape(Dimens.medium() + Dimens.extraSmall())
    val width = 1.dp
    // Red appears only when the bike is unavailable and no selection is pending; a pending
    // selection keeps the themed border.
    val color = if (isBikeNotAvailable && !isSelectionPending) Color.Red else composeThemedColor(
        Colors.onBackground3Color)

    Box(
        modifier = modifier
            .border(BorderStroke(width, color), shape)
            .size(Dimens.extraBig() + Dimens.extraMedium(), Dimens.larger())
    ) {
        Text(
            text = digit,
            modifier = Modifier.align(Alignment.Center),
            style = TextStyle(
                color = composeThemedColor(Colors.onBackgroundColor),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )
    }
}
