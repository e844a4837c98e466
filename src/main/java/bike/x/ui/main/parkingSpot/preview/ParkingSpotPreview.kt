/*
 * Lays out a parking spot preview as a padded column aligned top and start. It places a header
 * holding the spot's name, address, description, distance and optional thumbnail above the
 * reservations section.
 */
package bike.x.ui.main.parkingSpot.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import bike.x.shared.models.data.Reservation
import bike.x.shared.resources.LayoutConstants

import com.splendo.kaluga.resources.Image

/**
 * Padding comes from the shared small layout constant, converted to Dp.
 */
@Composable
fun ParkingSpotPreview(name: String, address: String, description: String, distance: String, onAddressPressed: () -> Unit, reservationsTitle: String, thumbnail: Image?, activeReservations: List<Reservation>, footer: @Composable () -> Unit) =
    Column(modifier = Modifier.padding(
        all = Dp(LayoutConstants.paddingSmall)
    ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The thumbnail may be null, and address taps are forwarded through onAddressPressed.
        ParkingSpotPreviewHeader(
            name,
            address,
            description,
            distance,
            thumbnail,
            onAddressPressed
        )
        // The footer lambda is handed on to ParkingSpotReservations rather than placed in this
        // column directly.
        ParkingSpotReservations(reservationsTitle, activeReservations, footer)
    }
