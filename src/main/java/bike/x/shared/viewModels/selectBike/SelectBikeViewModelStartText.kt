package bike.x.shared.viewModels.selectBike

import bike.x.shared.viewModels.payment.ReservationPaymentCalculator

/** Maps a payment calculator to its start text. */
internal val selectBikeStartText: suspend (ReservationPaymentCalculator) -> String =
    { calculator -> calculator.startText }
