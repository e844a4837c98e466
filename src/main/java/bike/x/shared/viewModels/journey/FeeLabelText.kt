/*
 * Yields the uppercased price label when a fee applies, else an empty string.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.Strings
import java.util.Locale

private suspend fun feeLabelText(hasFee: Boolean): String = if (hasFee) Strings.journeyLabelPrice.uppercase() else ""
