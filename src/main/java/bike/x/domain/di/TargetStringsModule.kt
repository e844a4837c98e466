/*
 * Provides one shared TargetStrings instance for injection through Koin.
 */
package bike.x.domain.di

import bike.x.shared.util.TargetStrings
import org.koin.dsl.module

object TargetStringsModule {
    val module = module {
        single { TargetStrings() }
    }
}
