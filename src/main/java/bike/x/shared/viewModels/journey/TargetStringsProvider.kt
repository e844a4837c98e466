/*
 * Resolves TargetStrings from Koin's root scope each time it is invoked, applying the stored
 * qualifier and parameters.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.util.TargetStrings
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * The delegate which returns the [TargetStrings] instance using the parameters.
 */
class TargetStringsProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> TargetStrings {
    /**
     * A null qualifier picks the unqualified definition; Koin throws when nothing matches.
     */
    override fun invoke() =
        component.getKoin().scopeRegistry.rootScope.get<TargetStrings>(
            clazz = TargetStrings::class,
            qualifier = qualifier,
            parameters = parameters
        )
}
