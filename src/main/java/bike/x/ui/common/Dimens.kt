/*
 * Holds the app's spacing scale as named steps from extraSmall to extraLarge, each backed by a
 * dimension resource. Callers invoke a step inside composition, for example Dimens.big(), to get
 * its Dp value.
 */
package bike.x.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import bike.x.R

object Dimens {
    /**
     * Each step is a composable lambda rather than a stored Dp, because dimensionResource must run
     * inside composition, and it resolves against the current resources on each call.
     */
    val extraSmall: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_extra_small) }

    val small: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_small) }

    val medium: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_medium) }

    val extraMedium: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_extra_medium) }

    val big: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_big) }

    val extraBig: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_extra_big) }

    val large: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_large) }

    val larger: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_larger) }

    val extraLarge: @Composable () -> Dp = { dimensionResource(id = R.dimen.spacing_extra_large) }
}
