/*
 * Places the given version label, unchanged, in a column aligned to the top and start.
 */
package bike.x.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import bike.x.ui.common.XBText

@Composable
internal fun AppVersionLayout(appVersionLabel: String) {
  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // Any formatting of the label must happen before this call.
    XBText(appVersionLabel)
  }
}
