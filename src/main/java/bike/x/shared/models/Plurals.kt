/*
 * Resolves plural-aware texts for payment setup, activity banners, reservations and permissions,
 * each by passing a count to the quantity lookup for one fixed key.
 */
package bike.x.shared.models

import com.splendo.kaluga.resources.quantity

/**
 * Each function forwards its count as given, so zero and negative values reach the quantity lookup
 * unchanged and pick whatever plural form it assigns them.
 */
object Plurals {
  fun paymentSetupStartHoursText(value: Int): String =
    "payment_setup_start_hours_text".quantity(value)
  fun paymentSetupStartMinutesText(value: Int): String =
    "payment_setup_start_minutes_text".quantity(value)
  fun paymentSetupDayHoursText(value: Int): String =
    "payment_setup_day_hours_text".quantity(value)
  fun paymentSetupDayMinutesText(value: Int): String =
    "payment_setup_day_minutes_text".quantity(value)
  fun activityBannerActiveRides(value: Int): String =
    "activity_banner_active_rides".quantity(value)
  fun activityBannerActiveReservations(value: Int): String =
    "activity_banner_active_reservations".quantity(value)
  fun reservationMultipleReserveBikesButton(value: Int): String =
    "reservation_multiple_reserve_bikes_button".quantity(value)
  fun permissionsSubtitleFormat(value: Int): String =
    "permissions_subtitle_format".quantity(value)
}
