package bike.x.shared.util

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.mp.KoinPlatformTools

/**
 * Like Koin's inject, but always resolved from the root scope, on first read.
 */
inline fun <reified T : Any> KoinComponent.safeInject(
    qualifier: Qualifier? = null,
    mode: LazyThreadSafetyMode = KoinPlatformTools.defaultLazyMode(),
    noinline parameters: ParametersDefinition? = null,
): Lazy<T> = lazy(mode) { getKoin().scopeRegistry.rootScope.get<T>(qualifier, parameters) }
