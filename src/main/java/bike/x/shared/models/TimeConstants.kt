/*
 * Holds fixed durations in milliseconds, with whole seconds and minutes derived by integer
 * division.
 */
package bike.x.shared.models

enum class TimeConstants(val milliseconds: Int) {
  DAY(24 * 60 * 60 * 1000),
  HALF_DAY(12 * 60 * 60 * 1000),
  HOUR(60 * 60 * 1000),
  MINUTE(60 * 1000),
  SECOND(1000);

  val seconds: Int = milliseconds / 1000
  /**
   * Integer division truncates, so SECOND has 0 minutes.
   */
  val minutes: Int = seconds / 60
}
