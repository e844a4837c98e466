/*
 * Registers a Koin view-model factory that builds HomeViewModel with new alert presenter and HUD
 * builders.
 */
package bike.x.domain.di

import bike.x.shared.viewModels.home.HomeViewModel
import com.splendo.kaluga.alerts.AlertPresenter
import com.splendo.kaluga.hud.HUD
import org.koin.androidx.viewmodel.dsl.viewModel

object ViewModelModule {
    val module = org.koin.dsl.module {
        viewModel { HomeViewModel(AlertPresenter.Builder(), HUD.Builder()) }
    }
}
