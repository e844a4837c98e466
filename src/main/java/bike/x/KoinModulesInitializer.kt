/*
 * Registers six Koin modules (networking, view models, chat, app config, target strings and target
 * colors) on the KoinApplication it is given when invoked. As a plain function object, it can be
 * passed wherever a Koin application configuration lambda is expected.
 */
package bike.x

import bike.x.domain.di.AppModule
import bike.x.domain.di.ChatModule
import bike.x.domain.di.NetworkingModule
import bike.x.domain.di.TargetColorsModule
import bike.x.domain.di.TargetStringsModule
import bike.x.domain.di.ViewModelModule
import org.koin.core.KoinApplication

internal object KoinModulesInitializer : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication) {
        koinApplication.modules(
            NetworkingModule.module,
            ViewModelModule.module,
            ChatModule.module,
            AppModule.module,
            TargetStringsModule.module,
            TargetColorsModule.module
        )
    }
}
