/*
 * Koin definition function that builds a `FirestoreService` by instantiating the concrete class
 * directly.
 */
package bike.x.shared.di

import bike.x.shared.service.FirestoreService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `FirestoreService`
 */
internal object FirestoreServiceFactory : (Scope, ParametersHolder) -> FirestoreService {
    /**
     * Uses neither the scope nor the parameters, so each call creates a new object.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FirestoreService {
        return FirestoreService()
    }
}
