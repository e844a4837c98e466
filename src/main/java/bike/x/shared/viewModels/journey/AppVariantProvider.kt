/*
 * Supplies an AppVariant lazily as a plain function: constructing it resolves nothing, and each
 * invoke asks Koin's root scope again.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.AppVariant
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The delegate which returns the [AppVariant] instance using the parameters.
 */
class AppVariantProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> AppVariant {
    /**
     * Koin throws if no AppVariant definition matches the qualifier; a null qualifier selects the
     * unqualified definition.
     */
    override fun invoke() =
        component.getKoin().scopeRegistry.rootScope.get<AppVariant>(
            clazz = AppVariant::class,
            qualifier = qualifier,
            parameters = parameters
        )
}
