/*
 * Wraps a Koin root-scope lookup of AppVariant as a plain function, so callers can fetch it on
 * demand.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.AppVariant
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class JourneyAppVariantLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> AppVariant {
    /**
     * Uses the root scope directly, with the qualifier and parameters fixed at construction.
     */
    override fun invoke(): AppVariant = component.getKoin().scopeRegistry.rootScope.get<AppVariant>(qualifier, parameters)
}
