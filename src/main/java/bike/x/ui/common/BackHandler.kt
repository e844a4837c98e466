package bike.x.ui.common

import androidx.compose.runtime.Composable

/**
 * While [enabled], a system back press calls [onBack] instead of the default back behaviour.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) = androidx.activity.compose.BackHandler(enabled, onBack)
