// Replacement for the Kaluga library (not served here): minimal ApplicationHolder so this branch compiles on its own.
// Another part of the replacement writes the full one; that version takes precedence.
package com.splendo.kaluga.base

import android.app.Application
import android.content.Context

object ApplicationHolder {
    lateinit var application: Application
    val applicationContext: Context get() = application.applicationContext
}
