/*
 * Lists subscription types keyed by a full name string, each carrying flags for payment,
 * broken-bike reporting and dynamic-link use.
 */
package bike.x.shared.models

/**
 * The defaults make a type paid, without broken-bike reports and using dynamic links, so each
 * entry names only where it differs, and every _CORPORATE entry turns payment off.
 */
enum class SubscriptionType(
  val fullName: String,
  val shouldPay: Boolean = true,
  val brokenBikeReport: Boolean = false,
  val usesDynamicLink: Boolean = true,
) {
  ARRIVA("arriva", shouldPay = false),
  AZWEIO("azweio", usesDynamicLink = false, shouldPay = false),
  BIKEAWAY("bikeaway"),
  BIKEAWAY_CORPORATE("bikeaway_corporate", shouldPay = false),
  CLICKRENT("clickrent"),
  CLICKRENT_CORPORATE("clickrent_corporate", shouldPay = false),
  EBIKEPRO("ebikepro"),
  EBIKEPRO_CORPORATE("ebikepro_corporate", shouldPay = false),
  HATUA("hatua"),
  HELLOBIKE("hellobike"),
  HELLOBIKE_CORPORATE("hellobike_corporate", shouldPay = false, brokenBikeReport = true),
  NORDSEERAD("nordseerad", usesDynamicLink = false),
  NORDSEERAD_CORPORATE("nordseerad_corporate", usesDynamicLink = false, shouldPay = false),
  SIGHTSEEINGBIKE("sightseeingbike"),
  /**
   * This full name differs in form from the others, so a lookup must pass "STD (Standard)"
   * exactly.
   */
  STANDARD("STD (Standard)", brokenBikeReport = true, shouldPay = false),
  TSH("tshbike", brokenBikeReport = true, shouldPay = false),
  VANDAM("vandam"),
  VANDAM_CORPORATE("vandam_corporate", shouldPay = false),
  VELUWEDEELFIETS("veluwedeelfiets"),
  VELUWEDEELFIETS_CORPORATE("veluwedeelfiets_corporate", shouldPay = false),
  WINDMILLBIKE("windmillbike");

  companion object {
    /**
     * The match on fullName is exact and case-sensitive, and unlike BikeType there is no default,
     * so an unknown name such as "Arriva" returns null.
     */
    operator fun invoke(fullName: String) = values().firstOrNull {
      it.fullName == fullName
    }
  }
}
