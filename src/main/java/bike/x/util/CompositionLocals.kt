/*
 * Static composition locals let composables read the activity, the Kaluga HUD, alert and keyboard
 * builders, and the app variant; each defaults to null when nothing is provided, so readers must
 * handle null.
 */
package bike.x.util

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.staticCompositionLocalOf
import bike.x.shared.models.AppVariant
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.hud.HUD
import com.splendo.kaluga.keyboard.KeyboardManager

val LocalAppCompatActivity = staticCompositionLocalOf<AppCompatActivity?> { null }
val LocalHudBuilder = staticCompositionLocalOf<HUD.Builder?> { null }
val LocalAlertBuilder = staticCompositionLocalOf<AlertPresenter.Builder?> { null }
val LocalKeyboardBuilder = staticCompositionLocalOf<KeyboardManager.Builder?> { null }

val LocalAppVariant = staticCompositionLocalOf<AppVariant?> { null }
