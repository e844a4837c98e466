package bike.x.shared.viewModels.home

import bike.x.shared.models.AppVariant

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [AppVariant] from the Koin root scope.
 */
fun KoinComponent.injectAppVariant(
    qualifier: Qualifier? = null,
    parameters: (() -> ParametersHolder)? = null,
): Lazy<AppVariant> = lazy { getKoin().scopeRegistry.rootScope.get(qualifier, parameters) }
