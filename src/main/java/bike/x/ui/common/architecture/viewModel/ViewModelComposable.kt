/*
 * Calls a view model's resume and pause hooks in step with the hosting lifecycle, and can hide the
 * content behind a spinner until the first resume. ViewModelComposable asks linkLifecycle for the
 * resumed flag on every recomposition. linkLifecycle keeps that flag in Compose state, so when the
 * observer flips it, the spinner is swapped for the content. The flag starts false, so with
 * showLoading the first frame always shows the spinner.
 */
package bike.x.ui.common.architecture.viewModel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.splendo.kaluga.architecture.viewmodel.BaseViewModel

/**
 * Shows [content] for [viewModel] while the view model follows the lifecycle of this composition.
 * With [showLoading], a progress indicator stands in for the content until the view model is resumed.
 */
@Composable
fun <VM : BaseViewModel> ViewModelComposable(
    viewModel: VM,
    showLoading: Boolean = false,
    content: @Composable (VM) -> Unit,
) {
    // The result is backed by Compose state, so this composable recomposes when the lifecycle
    // observer changes it.
    val isResumed = linkLifecycle(viewModel)
    if (showLoading && !isResumed) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        content(viewModel)
    }
}

/**
 * Resumes [viewModel] when the LocalLifecycleOwner resumes and pauses it when the owner pauses or this leaves the
 * composition. Returns whether the view model is resumed.
 */
@Composable
fun linkLifecycle(viewModel: BaseViewModel): Boolean {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on viewModel, so a new view model starts unresumed rather than inheriting the previous
    // one's flag.
    var isResumed by remember(viewModel) { mutableStateOf(false) }
    // Keyed on both the view model and the lifecycle. A change to either disposes the old
    // observer, pausing the old view model if it was resumed, before a new observer is registered.
    DisposableEffect(viewModel, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    viewModel.didResume()
                    isResumed = true
                }
                Lifecycle.Event.ON_PAUSE -> {
                    viewModel.didPause()
                    isResumed = false
                }
                else -> Unit
            }
        }
        // An observer added to a lifecycle that is already resumed is sent the events up to its
        // current state, so ON_RESUME arrives and didResume runs without waiting for a new resume.
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            // The guard keeps didPause from running twice when ON_PAUSE already arrived before the
            // effect was disposed.
            if (isResumed) {
                viewModel.didPause()
                isResumed = false
            }
        }
    }
    return isResumed
}
