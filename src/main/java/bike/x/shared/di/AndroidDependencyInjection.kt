/*
 * Supplies the Koin start-up declaration that registers the application context held by
 * ApplicationHolder.
 */
@file:JvmName("AndroidDependencyInjection")

package bike.x.shared.di

import com.splendo.kaluga.base.ApplicationHolder
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.KoinAppDeclaration

val appDeclaration: KoinAppDeclaration = {
    androidContext(ApplicationHolder.applicationContext)
}
