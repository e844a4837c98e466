/*
 * Provides singleton AppVariant and AppConfig bindings; the variant is resolved from one fixed
 * identifier string.
 */
package bike.x.domain.di

import bike.x.models.AppConfigImpl
import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppVariant
import org.koin.dsl.module

object AppModule {
    val module = module {
        single<AppVariant> { AppVariant.get("bike.x.sightseeing") }
        single<AppConfig> { AppConfigImpl() }
    }
}
