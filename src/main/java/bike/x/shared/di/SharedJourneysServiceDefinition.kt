/*
 * Supplies the real JourneysServiceImpl as the JourneysService, constructing it with no arguments
 * and ignoring scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.JourneysService
import bike.x.shared.service.JourneysServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharedJourneysServiceDefinition : (Scope, ParametersHolder) -> JourneysService {

    override fun invoke(scope: Scope, parameters: ParametersHolder): JourneysService =
        JourneysServiceImpl()

}
