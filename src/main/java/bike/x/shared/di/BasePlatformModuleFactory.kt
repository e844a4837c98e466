/*
 * Subclasses supply declaration, and createModule wraps it in a new Koin module on each call.
 */
package bike.x.shared.di

import org.koin.core.module.Module

abstract class BasePlatformModuleFactory {

    fun createModule() = org.koin.dsl.module { declaration(this) }

    abstract val declaration: Module.() -> Unit
}
