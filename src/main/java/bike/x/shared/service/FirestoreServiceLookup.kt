/*
 * Fetches a FirestoreService from the Koin root scope on each call, using the stored qualifier and
 * parameters, so it can be passed anywhere a () -> FirestoreService is expected.
 */
package bike.x.shared.service

import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FirestoreServiceLookup(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> FirestoreService {
    override fun invoke(): FirestoreService = component.getKoin().scopeRegistry.rootScope.get(
        clazz = FirestoreService::class,
        qualifier = qualifier,
        parameters = parameters
    )
}
