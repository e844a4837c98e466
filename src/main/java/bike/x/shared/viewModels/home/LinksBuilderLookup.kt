package bike.x.shared.viewModels.home

import com.splendo.kaluga.links.Links

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [Links.Builder] from the Koin root scope.
 */
fun KoinComponent.injectLinksBuilder(
    qualifier: Qualifier? = null,
    parameters: (() -> ParametersHolder)? = null,
): Lazy<Links.Builder> = lazy { getKoin().scopeRegistry.rootScope.get(qualifier, parameters) }
