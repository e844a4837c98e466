/*
 * Provides one shared UserAuthServiceImpl, injectable only by its concrete type.
 */
package bike.x.domain.di

import bike.x.shared.service.UserAuthServiceImpl
import org.koin.dsl.module

object NetworkingModule {
    val module = module {
        single { UserAuthServiceImpl() }
    }
}
