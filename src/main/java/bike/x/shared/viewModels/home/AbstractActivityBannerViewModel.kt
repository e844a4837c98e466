/*
 * Base for selectable banner view models, where subclasses supply a title observable and a uid,
 * and selection state comes from a flow.
 */
package bike.x.shared.viewModels.home

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

import kotlinx.coroutines.flow.Flow

abstract class AbstractActivityBannerViewModel(
    isSelected: Flow<Boolean>,
    val onSelected: (AbstractActivityBannerViewModel) -> Unit
): BaseViewModel() {

    abstract val titleLabelText: FlowInitializedObservable<String>
    abstract val uid: String

    /**
     * Reads false until the flow emits and is collected in the view model's scope.
     */
    val isSelected = isSelected.toInitializedObservable(false, coroutineScope)
}
