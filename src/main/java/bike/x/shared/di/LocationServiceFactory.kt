/*
 * Koin definition function that builds a `LocationService` around a `LocationPermission` resolved
 * from the same Koin scope.
 */
package bike.x.shared.di

import bike.x.shared.service.LocationService
import bike.x.shared.service.LocationServiceImpl
import com.splendo.kaluga.permissions.location.LocationPermission
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `LocationService`
 */
internal object LocationServiceFactory : (Scope, ParametersHolder) -> LocationService {
    /**
     * The scope must already have a `LocationPermission` definition, because `scope.get` fails
     * when none can be resolved. The call parameters are unused.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocationService {
        return LocationServiceImpl(scope.get<LocationPermission>())
    }
}
