/*
 * Holds fixed layout measurements as Float values in one object, many of them derived from an
 * 8-unit grid and a factor of 2, so that related paddings and spacings move together when either
 * base changes. Callers read the public values directly. Each value is set once, when the object
 * first initializes, and is not recomputed afterwards.
 */
package bike.x.shared.resources

object LayoutConstants {
    /**
     * multiplier and gridUnit must stay above every value that uses them. Object properties
     * initialize top to bottom, so a derived value placed before them would read 0f.
     */
    private val multiplier = 2f
    private val gridUnit = 8f

    /**
     * Size, Padding and Spacing hold plain pairs. Because they are data classes, instances with
     * equal numbers compare equal, so iconSizeLarge equals iconButtonSizeSmall and
     * stepperIconButtonSize.
     */
    data class Size(val width: Float, val height: Float)
    data class Padding(val horizontal: Float, val vertical: Float)
    data class Spacing(val horizontal: Float, val vertical: Float)

    val minimumTouchTarget = 44f

    val paddingSmall = gridUnit / 2f
    /**
     * Takes half a grid unit and scales it by 1.5, giving 4 * 1.5 = 6.
     */
    val paddingSmallMedium = (gridUnit / 2f) * 1.5f
    val paddingMedium = gridUnit
    val paddingMediumLarge = gridUnit * 1.5f
    val paddingLarge = gridUnit * 2
    val paddingHuge = gridUnit * 3

    val sizeMediumLarge = gridUnit * 4

    val iconSizeSmall = Size(12f, 12f)
    val iconSizeMedium = Size(16f, 16f)
    val iconSizeLarge = Size(24f, 24f)

    val iconButtonSizeSmall = Size(24f, 24f)
    val iconButtonSizeMedium = Size(44f, 44f)

    val cornerRadiusSmall = 10f
    val cornerRadiusMedium = 14f
    val cornerRadiusLarge = 18f

    val buttonHeight = 52f

    /**
     * An Int times a Float yields a Float here, so this is 30 * 8 = 240f.
     */
    val parkingSpotBannerHeight = 30 * gridUnit

    val addBikeMinHeight = 126f
    val addBikeLineSpacing = 4f
    val addBikeViewPadding = 22f

    /**
     * With multiplier at 2, gridUnit * multiplier is 16 and gridUnit / multiplier is 4 wherever
     * they appear below. Changing either base changes all of those values together.
     */
    val addressLabelSpacing = gridUnit * multiplier
    val backgroundPadding = gridUnit
    val backgroundSpacing = gridUnit
    val cardSurfaceContentPadding = gridUnit * multiplier
    val cardSurfaceCornerRadius = 14f
    val cardSurfacePadding = gridUnit / multiplier
    val cardViewCornerRadius = 18f
    val cardViewPadding = gridUnit / multiplier
    val cardViewShadowOffset = 2f
    val cardViewShadowRadius = 5f
    val cardViewSpacing = gridUnit / multiplier
    val cardViewIconSize = Size(20f, 20f)
    val distanceLabelSpacing = 3f

    val footerLineSpacing = 4f
    val footerMinHeight = 74f
    /**
     * Gives a horizontal padding of 16 and a vertical padding of 8.
     */
    val footerPadding = Padding(gridUnit * multiplier, gridUnit)
    val footerSpacing = gridUnit

    val journeyContentPadding = Padding(18f, 12f)
    val journeyContentSpacing = Spacing(4f, 2f)
    val journeyTabCornerRadius = 14f
    val journeyTabHeight = 44f
    val journeyTabMinWidth = 44f
    val journeyTabHorizontalSeparatorPadding = 14f
    val journeyTabHorizontalSeparatorWidth = .5f
    val journeyTabIconSize = Size(16f, 16f)
    val journeyTabSpacing = gridUnit
    val journeyTabVerticalSeparatorPadding = 19f
    val journeyTabVerticalSeparatorWidth = .5f

    val locationIconSize = Size(16f, 16f)

    val lockBikeImagePadding = 42f
    val lockBikeViewPadding = gridUnit * multiplier
    val lockBikeViewSpacing = 42f
    val lockBikeImageWidth = 250f
    val lockBikeImageHeight = 274f

    val markerIconSize = Size(14f, 14f)
    val markerPadding = 4f
    val markerSize = Size(31f, 41f)
    /**
     * This is the only negative value in the object, so any code summing spacings must allow it.
     */
    val markerSpacing = -2f
    val markerTitleMinimumScaleFactor = .8f

    val menuButtonCornerRadius = 14f
    val menuButtonShadowOffset = 1f
    val menuButtonShadowRadius = .5f

    val multiReservationRowsSpacing = gridUnit * 3
    val multiReservationRowViewSpacing = 13f
    val multiReservationViewSpacing = gridUnit * multiplier

    /**
     * This is a ratio rather than a length: 2f / 3f is about 0.667, computed in Float.
     */
    val onboardingImageHeightRatio = 2f / 3f
    val onboardingImageHorizontalPadding = 20f
    val onboardingPadding = gridUnit

    val parkingSpotHeaderLabelsPadding = gridUnit
    val parkingSpotHeaderPadding = gridUnit
    val parkingSpotHeaderSpacing = 3f

    val profileLabelsPadding = gridUnit * multiplier
    /**
     * Both profilePadding and profileSpacing are zero, written as .0f.
     */
    val profilePadding = .0f
    val profileSpacing = .0f

    val redirectLogoSize = Size(102f, 102f)

    val reservationRowCornerRadius = 10f
    val reservationRowHeight = 28f
    val reservationRowIconSize = Size(12f, 12f)
    val reservationRowPadding = gridUnit
    val reservationRowSpacing = gridUnit
    val reservationRowsSpacing = gridUnit / multiplier
    val reservationRowsViewPadding = gridUnit * 1.5f
    val reservationRowsViewSpacing = gridUnit * 1.5f

    /**
     * Gives a horizontal padding of 16 and a vertical padding of 8 * 1.5 = 12.
     */
    val rowPadding = Padding(gridUnit * multiplier, gridUnit * 1.5f)
    val rowVerticalSpacing = 2f

    val selectBikeCloseIconSize = Size(20f, 20f)
    /**
     * Multiplication and division bind before addition, so this is 16 + 4 = 20.
     */
    val selectBikeContentPadding = gridUnit * multiplier + gridUnit / 2
    val selectBikeContentSpacing = gridUnit * multiplier
    val selectBikeLabelsSpacing = Spacing(16f, 6f)
    val selectBikeSpacing = gridUnit * 3
    val selectBikeTextSpacing = 14f
    val selectBikeTitlePadding = gridUnit * multiplier

    val stepperCornerRadius = 10f
    val stepperHorizontalPadding = 2f
    val stepperIconButtonSize = Size(24f, 24f)
    val stepperSize = Size(95f, 32f)

    val surfaceCornerRadius = 18f
    val surfaceLabelsPadding = gridUnit
    val surfaceLabelsSpacing = gridUnit
    val surfacePadding = gridUnit
    val surfaceSectionCornerRadius = 14f
    val surfaceSpacing = gridUnit * multiplier

    val textButtonCornerRadius = 10f
    val textButtonHorizontalPadding = gridUnit * multiplier
    val textFieldHeight = 44f

    val thumbnailCornerRadius = 10f
    val thumbnailIconSize = Size(32f, 32f)
    val thumbnailSize = Size(56f, 56f)

    val toastHorizontalSpacing = 8f
    /**
     * Adds 6 to each grid-based part: the horizontal padding is 16 + 6 = 22 and the vertical
     * padding is 8 + 6 = 14.
     */
    val toastPadding = Padding(gridUnit * multiplier + 6f, gridUnit + 6f)
    val toastShadowOffset = 2f
    val toastShadowRadius = 5f

}
