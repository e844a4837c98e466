/*
 * Exposes payment setup URL and payment state as nullable streams.
 */
package bike.x.shared.service

import bike.x.shared.models.data.PaymentState
import kotlinx.coroutines.flow.Flow

interface PaymentService {
    val setupURL: Flow<String?>
    val state: Flow<PaymentState?>
}
