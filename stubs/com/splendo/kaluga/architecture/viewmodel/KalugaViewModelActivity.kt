// Replacement for the Kaluga library (not served here): architecture.viewmodel KalugaViewModelActivity, only the
// members this project calls.
package com.splendo.kaluga.architecture.viewmodel

import androidx.appcompat.app.AppCompatActivity

/** An activity that owns [viewModel] (e.g. `by viewModel()`) and forwards its resume and pause to it. */
abstract class KalugaViewModelActivity<VM : BaseViewModel> : AppCompatActivity() {

    abstract val viewModel: VM

    override fun onResume() {
        super.onResume()
        viewModel.didResume()
    }

    override fun onPause() {
        viewModel.didPause()
        super.onPause()
    }
}
