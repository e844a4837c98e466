/*
 * Creates an ActiveJourneysStateRepo bound to a coroutine context that the caller supplies as a
 * resolution parameter.
 */
package bike.x.shared.di

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import kotlin.coroutines.CoroutineContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharedActiveJourneysStateRepoDefinition : (Scope, ParametersHolder) -> ActiveJourneysStateRepo {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ActiveJourneysStateRepo {
        // The resolve call must pass a CoroutineContext as its first parameter; the scope is not
        // consulted.
        val context: CoroutineContext = parameters.elementAt(0, CoroutineContext::class)
        return ActiveJourneysStateRepo(context)
    }
}
