/*
 * Holds the label, optional icon, enabled flag and press callback that a permission button view
 * binds to.
 */
package bike.x.shared.viewModels.permissions

import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.resources.Image

class PermissionButtonViewModel(
    val text: String,
    val icon: Image?,
    val isEnabled: Boolean,
    val onPressed: () -> Unit
) : BaseViewModel()
