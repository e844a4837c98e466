/*
 * Koin definition function that builds a `Links.Builder` by returning the library's `LinksBuilder`
 * implementation.
 */
package bike.x.shared.di

import com.splendo.kaluga.links.Links
import com.splendo.kaluga.links.LinksBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Factory for constructing `Links.Builder`
 */
internal object LinksBuilderFactory : (Scope, ParametersHolder) -> Links.Builder {
    /**
     * Takes no dependencies from the scope or parameters, and each call returns a new builder.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Links.Builder {
        return LinksBuilder()
    }
}
