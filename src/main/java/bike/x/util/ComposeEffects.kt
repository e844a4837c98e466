package bike.x.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect

/**
 * Constant effect key, so the effects below are started once and disposed when leaving the composition.
 */
const val RepeatOnceKey = "once"

/**
 * Both effects use a constant key, so launchBlock runs once on entry and disposeBlock once on
 * leaving.
 */
@Composable
fun EffectShowHideKeyboard(launchBlock: () -> Unit, disposeBlock: () -> Unit) {
    LaunchedEffect(RepeatOnceKey) {
        launchBlock()
    }
    DisposableEffect(RepeatOnceKey) {
        onDispose {
            disposeBlock()
        }
    }
}
