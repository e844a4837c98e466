/*
 * Produces the bike's localized type name in upper case for a label.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.data.Bike

internal class BikeLabelTextLambda {
    suspend operator fun invoke(bike: Bike): String = bike.type.localizedValue().uppercase()
}
