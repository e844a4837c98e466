/*
 * Builds a lazy accessor for AppVariant. Nothing is resolved until the returned lambda runs, and
 * each call then looks up the Koin root scope again.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.AppVariant
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The qualifier and parameters are captured once and reused on every invocation of the lambda.
 */
internal fun KoinComponent.AppVariantProvider(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): () -> AppVariant = {
    getKoin().scopeRegistry.rootScope.get<AppVariant>(qualifier = qualifier, parameters = parameters)
}
