/*
 * Provides one shared TargetColors instance for injection through Koin.
 */
package bike.x.domain.di

import bike.x.shared.util.TargetColors
import org.koin.dsl.module

object TargetColorsModule {
    val module = module {
        single { TargetColors() }
    }
}
