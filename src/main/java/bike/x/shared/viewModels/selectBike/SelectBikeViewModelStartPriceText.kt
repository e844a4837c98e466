package bike.x.shared.viewModels.selectBike

import bike.x.shared.viewModels.payment.ReservationPaymentCalculator

/** Maps a payment calculator to its start price text. */
internal val selectBikeStartPriceText: suspend (ReservationPaymentCalculator) -> String =
    { calculator -> calculator.startPriceText }
