/*
 * Maps bike type strings to a fixed set of kinds, each with a sort weight and a localized label.
 */
package bike.x.shared.models

enum class BikeType(val type: String) {
  CARGO("cargo"),
  E_BIKE("e-bike"),
  KIDS("kids"),
  MEN("men"),
  STANDARD("standard"),
  TANDEM("tandem"),
  UNISEX("unisex");

  companion object {
    private val default = STANDARD

    /**
     * The stored type strings are all lowercase, so lowercasing the input makes matching
     * case-insensitive: "E-Bike" gives E_BIKE, while null or an unknown value such as "bmx" gives
     * STANDARD.
     */
    operator fun invoke(value: String?): BikeType {
       return value?.let {
          values().find { it.type == value.lowercase() }
       } ?: default
    }
  }

  /**
   * Only STANDARD (10) and E_BIKE (5) get a weight, and every other type shares 0.
   */
  val priority: Int
    get() = when (this) {
      E_BIKE ->  5
      STANDARD ->  10
      else ->  0
    }

  fun localizedValue(): String = when (this) {
      CARGO -> Strings.bikeTypeCargo
      E_BIKE -> Strings.bikeTypeEBike
      KIDS -> Strings.bikeTypeKids
      MEN -> Strings.bikeTypeMen
      STANDARD -> Strings.bikeTypeStandard
      TANDEM -> Strings.bikeTypeTandem
      UNISEX -> Strings.bikeTypeUnisex
    }
}
