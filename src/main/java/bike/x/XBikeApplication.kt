/*
 * At process start, publishes the application to ApplicationHolder, then starts Koin with
 * KoinModulesInitializer.
 */
package bike.x

import android.app.Application
import bike.x.shared.di.initKoin
import com.splendo.kaluga.base.ApplicationHolder

class XBikeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ApplicationHolder.application = this
        initKoin(KoinModulesInitializer)
    }
}
