/*
 * Holds the app's shared text styles as lazily built properties of one object, each pairing a font
 * weight and point size with a color from Colors, plus an optional underline, line height or
 * alignment. Each property builds its TextStyle on first read and returns that same instance
 * afterwards. Kotlin's default synchronized lazy mode means concurrent first reads still build
 * only one instance. The Colors value is read once, at that first access. Names mostly follow a
 * size ladder: Large is 17, Medium 15 and Small 13, with the unlock and pause styles raising Large
 * to 18.
 */
package bike.x.shared.resources

object TextStyles {

    /**
     * The only style that uses Colors.onPrimary2; it sets no line height, so TextStyle's own
     * default applies.
     */
    val buttonSubtitle: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onPrimary2
        )
    }

    /**
     * Sets underline without a line height, unlike underLinedTextOnBackground4Large, which pairs
     * the same 17-point size with 24.
     */
    val linkButton: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onBackground3,
            underLined = true
        )
    }

    val textField: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onBackground2,
        )
    }

    /**
     * Bold at 20 points, the largest size here, shared only with lockingInstructionTitle.
     */
    val title: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.BOLD,
            fontSize = 20f,
            color = Colors.onBackground
        )
    }

    /**
     * A line height of 24 for 17 points is a ratio of about 1.41. The Medium pairs (15 to 21, 1.4)
     * and the Small pair (13 to 18, about 1.38) keep roughly the same ratio.
     */
    val heading: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.BOLD,
            fontSize = 17f,
            color = Colors.onBackground,
            lineHeight = 24f
        )
    }

    val textOnPrimary: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onPrimary,
            lineHeight = 24f
        )
    }

    /**
     * Each background color group repeats its Large, Medium and Small numbers literally. Resizing
     * a tier means editing every group, because no value is shared between properties.
     */
    val textOnBackground2Large: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onBackground2,
            lineHeight = 24f
        )
    }

    val textOnBackground2Medium: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onBackground2,
            lineHeight = 21f
        )
    }

    /**
     * Sets no line height, while textOnBackground3Small sets 18, so the two Small styles may space
     * lines differently.
     */
    val textOnBackground2Small: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onBackground2,
        )
    }

    val textOnBackground3Large: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onBackground3,
            lineHeight = 24f
        )
    }

    val textOnBackground3Medium: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onBackground3,
            lineHeight = 21f
        )
    }

    val textOnBackground3Small: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onBackground3,
            lineHeight = 18f
        )
    }

    val textOnBackground4Large: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onBackground4,
            lineHeight = 24f
        )
    }

    val textOnBackground4Medium: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onBackground4,
            lineHeight = 21f
        )
    }

    val textOnBackground4Small: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onBackground4,
        )
    }

    val underLinedTextOnBackground4Large: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onBackground4,
            underLined = true,
            lineHeight = 24f
        )
    }

    /**
     * Unlike its Large counterpart, this style leaves line height to TextStyle's default.
     */
    val underLinedTextOnBackground4Medium: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onBackground4,
            underLined = true,
        )
    }


    val textOnBackground5Medium: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onBackground5,
        )
    }

    /**
     * The unlock and pause styles use 18 points for Large, one above the 17 of the background
     * tiers, and none of them sets a line height.
     */
    val textOnUnLockLarge: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 18f,
            color = Colors.onUnlock,
        )
    }

    val textOnUnLockMedium: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onUnlock,
        )
    }

    val textOnPauseLarge: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 18f,
            color = Colors.onPause,
        )
    }

    val textOnPauseMedium: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onPause,
        )
    }

    val textErrorLarge: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.error,
            lineHeight = 24f
        )
    }

    /**
     * The only style that sets textAlign; every other style leaves alignment to TextStyle's
     * default.
     */
    val footerText: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onBackground3,
            textAlign = TextAlign.CENTER
        )
    }
    /**
     * The only 14-point style, one step between the Small and Medium tiers.
     */
    val markerTitle: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 14f,
            color = Colors.onPrimary,
        )
    }
    /**
     * The three reservation row styles share 13 points and differ only in color: onBackground2 for
     * titles, onBackground4 for the top-right title and onBackground3 for values.
     */
    val reservationRowTitle: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onBackground2,
        )
    }

    val reservationRowTopRightTitle: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onBackground4,
        )
    }

    val reservationRowValue: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onBackground3,
        )
    }

    val rowText: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 15f,
            color = Colors.onBackground3,
        )
    }

    val rowTitle: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 17f,
            color = Colors.onBackground,
        )
    }

    /**
     * Holds the same values as reservationRowTopRightTitle but is a separate lazily built
     * instance, so either can change without affecting the other.
     */
    val journeyContentLabel: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.REGULAR,
            fontSize = 13f,
            color = Colors.onBackground4,
        )
    }

    /**
     * Matches title's bold 20-point setting, with Colors.onPrimary in place of onBackground.
     */
    val lockingInstructionTitle: TextStyle by lazy {
        TextStyle(
            fontWeight = FontWeight.BOLD,
            fontSize = 20f,
            color = Colors.onPrimary,
        )
    }
}
