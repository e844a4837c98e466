/*
 * Declares a Flow of the current payment info, which may emit null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.PaymentInfo
import kotlinx.coroutines.flow.Flow

interface PaymentInfoService {

    /**
     * Flow of the current [PaymentInfo]
     */
    val currentPaymentInfo: Flow<PaymentInfo?>
}
