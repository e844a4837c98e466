/*
 * Enumerates the branded builds of the app, each tying its application identifiers to the
 * subscription types it sells, payment and merchant names, and feature switches.
 * AppVariant[identifier] picks the variant from an app identifier. Journey limits, broken-bike
 * reporting and dynamic-link use are computed from the constructor values, the last two by
 * checking every allowed subscription type.
 */
package bike.x.shared.models

/**
 * identifiers is a plain constructor parameter, stored by the identifiers property below.
 * paymentInfoPostfix defaults to empty and submerchant to null, and only ARRIVA and
 * AZWEIO_COMPANION set a submerchant.
 */
enum class AppVariant(identifiers: List<String>,
                      val allowedSubscriptionTypes: List<SubscriptionType>,
                      val paymentInfoPostfix: String = "",
                      val isChatEnabled: Boolean,
                      val requiresChainLock: Boolean = false,
                      val isStandAloneApp: Boolean = true,
                      val merchant: String,
                      val submerchant: Submerchant? = null
) {
    /**
     * ARRIVA and AZWEIO_COMPANION are the only variants with isStandAloneApp false, which caps
     * them at one journey or reservation.
     */
    ARRIVA(
        listOf("bike.x.arriva", "bike.x.arriva.staging", "bike.x.arriva.dev"),
        listOf(SubscriptionType.ARRIVA),
        isChatEnabled = false,
        isStandAloneApp = false,
        merchant = "arriva",
        submerchant = Submerchant.Glimble,
    ),
    AZWEIO_COMPANION(
        listOf("bike.x.azweio", "bike.x.azweio.staging", "bike.x.azweio.dev"),
        listOf(SubscriptionType.AZWEIO),
        isChatEnabled = false,
        isStandAloneApp = false,
        merchant = "azweio",
        submerchant = Submerchant.AzweiO
    ),
    BIKEAWAY(
        listOf("bike.x.bikeaway", "bike.x.bikeaway.staging", "bike.x.bikeaway.dev"),
        listOf(SubscriptionType.BIKEAWAY, SubscriptionType.BIKEAWAY_CORPORATE),
        paymentInfoPostfix = "_bikeaway",
        isChatEnabled = false,
        merchant = "bikeaway",
    ),
    CLICKRENT(
        listOf("bike.x.clickrent", "bike.x.clickrent.staging", "bike.x.clickrent.dev"),
        listOf(SubscriptionType.CLICKRENT, SubscriptionType.CLICKRENT_CORPORATE),
        paymentInfoPostfix = "_clickrent",
        isChatEnabled = false,
        merchant = "clickrent",
    ),
    EBIKEPRO(
        listOf("bike.x.ebikepro", "bike.x.ebikepro.staging", "bike.x.ebikepro.dev"),
        listOf(SubscriptionType.EBIKEPRO, SubscriptionType.EBIKEPRO_CORPORATE),
        paymentInfoPostfix = "_ebikepro",
        isChatEnabled = true,
        merchant = "ebikepro",
    ),
    HATUA(
        listOf("bike.x.hatua", "bike.x.hatua.staging", "bike.x.hatua.dev"),
        listOf(SubscriptionType.HATUA),
        paymentInfoPostfix = "_hatua",
        isChatEnabled = false,
        merchant = "hatua",
    ),
    /**
     * HELLOBIKE and XBIKE share the merchant xbike and an empty postfix, and both allow
     * HELLOBIKE_CORPORATE.
     */
    HELLOBIKE(
        listOf("bike.x.hello", "bike.x.hello.staging", "bike.x.hello.dev"),
        listOf(SubscriptionType.HELLOBIKE, SubscriptionType.HELLOBIKE_CORPORATE),
        paymentInfoPostfix = "",
        isChatEnabled = true,
        merchant = "xbike"
    ),
    NORDSEERAD(
        listOf("bike.x.nordseerad", "bike.x.nordseerad.staging", "bike.x.nordseerad.dev"),
        listOf(SubscriptionType.NORDSEERAD, SubscriptionType.NORDSEERAD_CORPORATE),
        paymentInfoPostfix = "_nordseerad",
        isChatEnabled = true,
        merchant = "nordseerad",
    ),
    SIGHTSEEINGBIKE(
        listOf("bike.x.sightseeing", "bike.x.sightseeing.staging", "bike.x.sightseeing.dev"),
        listOf(SubscriptionType.SIGHTSEEINGBIKE),
        paymentInfoPostfix = "_sightseeingbike",
        isChatEnabled = true,
        merchant = "sightseeingbike"
    ),
    TSHBIKE(
        listOf("bike.x.tsh", "bike.x.tsh.staging", "bike.x.tsh.dev"),
        listOf(SubscriptionType.TSH),
        paymentInfoPostfix = "",
        isChatEnabled = true,
        merchant = "tshbike"
    ),
    VANDAM(
        listOf("bike.x.vandam", "bike.x.vandam.staging", "bike.x.vandam.dev"),
        listOf(SubscriptionType.VANDAM, SubscriptionType.VANDAM_CORPORATE),
        paymentInfoPostfix = "_vandam",
        isChatEnabled = false,
        merchant = "vandam"
    ),
    /**
     * The only variant that sets requiresChainLock.
     */
    VELUWEDEELFIETS(
        listOf("bike.x.veluwedeelfiets", "bike.x.veluwedeelfiets.staging", "bike.x.veluwedeelfiets.dev"),
        listOf(SubscriptionType.VELUWEDEELFIETS, SubscriptionType.VELUWEDEELFIETS_CORPORATE),
        paymentInfoPostfix = "_veluwedeelfiets",
        isChatEnabled = false,
        requiresChainLock = true,
        merchant = "veluwedeelfiets",
    ),
    WINDMILLBIKE(
        listOf("bike.x.windmill", "bike.x.windmill.staging", "bike.x.windmill.dev"),
        listOf(SubscriptionType.WINDMILLBIKE),
        paymentInfoPostfix = "_windmillbike",
        isChatEnabled = true,
        merchant = "windmillbike"
    ),
    XBIKE(
        listOf("bike.x", "bike.x.staging", "bike.x.dev"),
        listOf(SubscriptionType.STANDARD, SubscriptionType.HELLOBIKE_CORPORATE),
        paymentInfoPostfix = "",
        isChatEnabled = true,
        merchant = "xbike"
    )
    ;

    companion object {
        /**
         * Returns the variant whose list holds exactly this identifier; first throws
         * NoSuchElementException when none matches, e.g. bike.x.test. No identifier appears in two
         * lists, so the declaration order does not change the result.
         */
        operator fun get(identifier: String): AppVariant = AppVariant.values().first {
            it.identifiers.contains(identifier)
        }
    }

    val identifiers: List<String> = identifiers

    /**
     * Gives 6 for standalone builds and 1 otherwise; ARRIVA, for example, yields 1.
     */
    val maxJourneysAndReservations
        get() = if (isStandAloneApp) 6 else 1

    /**
     * True only when every allowed subscription type enables broken-bike reports; for XBIKE, both
     * STANDARD and HELLOBIKE_CORPORATE need brokenBikeReport set.
     */
    val isReportBrokenBikeEnabled: Boolean
        get() = allowedSubscriptionTypes.all { it.brokenBikeReport }

    /**
     * Likewise needs usesDynamicLink on every allowed type, so one type without it turns the
     * feature off for the whole variant.
     */
    val usesDynamicLinks: Boolean
        get() = allowedSubscriptionTypes.all { it.usesDynamicLink }
}
