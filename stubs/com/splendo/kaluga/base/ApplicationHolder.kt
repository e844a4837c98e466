// Replacement for the Kaluga library (not served here): the application holder, only the members this project calls.
// The app sets `ApplicationHolder.application` when it starts (in its Application.onCreate).
package com.splendo.kaluga.base

import android.app.Application
import android.content.Context

object ApplicationHolder {
    lateinit var application: Application

    val applicationContext: Context get() = application.applicationContext ?: application
}
