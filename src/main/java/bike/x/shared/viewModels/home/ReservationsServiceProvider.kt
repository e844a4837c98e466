/*
 * Resolves a ReservationsService from Koin's root scope whenever invoked, so the dependency can be
 * handed around as a no-argument function.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.service.ReservationsService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ReservationsServiceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<ReservationsService> {
    /**
     * Each call repeats the lookup with the stored qualifier and parameters, so the result follows
     * whatever definition Koin holds.
     */
    override fun invoke(): ReservationsService = component.getKoin().scopeRegistry.rootScope.get(
        ReservationsService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
