/*
 * Resolves a BikesService from Koin's root scope each time it is invoked, passing the stored
 * qualifier and optional parameters factory. This lets it stand in wherever a () -> BikesService
 * provider is expected.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.service.BikesService
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

open internal class JourneyViewModelBikesLookup(private val component: KoinComponent,
                                                   private val qualifier: Qualifier?,
                                                   private val parameters: (() -> ParametersHolder)?) : () -> BikesService {

    override fun invoke(): BikesService {
        return component.getKoin().scopeRegistry
                .rootScope.get(BikesService::class, qualifier, parameters)
    }
}
