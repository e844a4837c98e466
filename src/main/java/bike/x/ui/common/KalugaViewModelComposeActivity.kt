/*
 * Base activity that applies the app theme, then hosts a Compose screen built from the Kaluga view
 * model. Subclasses supply only the Layout content.
 */
package bike.x.ui.common

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import bike.x.R
import bike.x.util.LocalAppCompatActivity
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.architecture.viewmodel.KalugaViewModelActivity

abstract class KalugaViewModelComposeActivity<VM : BaseViewModel> : KalugaViewModelActivity<VM>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so it is in place before any content is created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContent {
            // Exposes this activity to all descendant composables through LocalAppCompatActivity.
            CompositionLocalProvider(LocalAppCompatActivity provides this@KalugaViewModelComposeActivity) {
                Layout(viewModel)
            }
        }
    }

    @Composable
    protected abstract fun Layout(viewModel: VM)
}
