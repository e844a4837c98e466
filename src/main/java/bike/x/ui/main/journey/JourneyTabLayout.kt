package bike.x.ui.main.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import bike.x.shared.models.ButtonWidth
import bike.x.shared.models.TabColumn
import bike.x.shared.resources.Colors
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.journey.JourneyTabViewModel
import bike.x.ui.common.Dimens
import bike.x.ui.common.XBIconTextButton
import bike.x.ui.common.roundedCornerShape
import bike.x.util.composeThemedColor
import bike.x.util.toComposeRoundedCornerShape

/**
 * Lays tabs out in a grid: the tab list is split into rows of tabColumns.size entries, and each
 * tab gets a box of fixed height whose width depends on its view model's buttonWidth.
 */
@Composable
fun JourneyTabsLayout(
    tabs: List<JourneyTabViewModel>,
    tabColumns: List<TabColumn>,
    maxFlexibleTabsPerRow: Int
) {
    // With either list empty nothing is drawn; this also keeps chunked from being called with a
    // size of zero, which it rejects.
    if (tabs.isNotEmpty() && tabColumns.isNotEmpty()) {
        // For example, 5 tabs with 2 columns give rows of 2, 2 and 1, so the last row may be
        // shorter than the rest.
        val chunkedTabs = tabs.chunked(tabColumns.size)
        BoxWithConstraints {
            val hasFixedTab = tabColumns.any { tab -> tab == TabColumn.FIXED }
            // Only one fixed-width slot is reserved per row, no matter how many FIXED entries
            // tabColumns holds.
            val maxFixedTabsWidth = if (hasFixedTab) LayoutConstants.journeyTabMinWidth.dp else 0.dp
            // The remaining row width is shared out, e.g. a 360dp row with an 80dp fixed slot and
            // 2 flexible tabs per row gives each flexible tab 140dp.
            val flexibleTabsWidth = (maxWidth.minus(maxFixedTabsWidth)) / maxFlexibleTabsPerRow
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                chunkedTabs.forEach { rowTabs ->
                    Row(
                        Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        rowTabs.forEach { viewModel ->
                            val width = when (viewModel.buttonWidth) {
                                ButtonWidth.FLEXIBLE -> flexibleTabsWidth
                                ButtonWidth.FIXED -> LayoutConstants.journeyTabMinWidth.dp
                            }
                            Box(
                                modifier = Modifier
                                    .width(width)
                                    .height(LayoutConstants.journeyTabHeight.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                JourneyTabLayout(viewModel)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tab as an icon-text button, with optional separator lines stacked over it in the same
 * box.
 */
@Composable
fun JourneyTabLayout(viewModel: JourneyTabViewModel) {
    // Each collected flow makes this composable redraw when its value changes.
    val icon by viewModel.icon.stateFlow.collectAsState()
    val iconColor by viewModel.iconColor.stateFlow.collectAsState()
    val selected by viewModel.isSelected.stateFlow.collectAsState()
    val horizontalSeparatorVisible by
        viewModel.isHorizontalSeparatorVisible.stateFlow.collectAsState()
    val verticalSeparatorVisible by
        viewModel.isVerticalSeparatorVisible.stateFlow.collectAsState()

    val roundedCorners = viewModel.roundedCorners
    // Add tabs use no spacing between icon and text.
    val isAdd = viewModel.type is JourneyTabViewModel.TabType.Add
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        val buttonModifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent, roundedCornerShape(Dimens.extraMedium()))
        XBIconTextButton(
            modifier = buttonModifier,
            text = viewModel.text ?: "",
            onClick = { viewModel.onSelected.invoke(viewModel) },
            textColor = Colors.onBackground2,
            iconSize = LayoutConstants.iconSizeMedium,
            icon = icon,
            iconColor = iconColor,
            spacing = if (isAdd) {
                0.dp
            } else {
                LayoutConstants.paddingSmall.dp
            },
            backgroundColor = if (selected) {
                Colors.surface
            } else {
                Colors.transparent
            },
            shape = roundedCorners.toComposeRoundedCornerShape(
                LayoutConstants.cornerRadiusMedium.dp
            )
        )
        // Despite its name, this flag draws a thin full-width line along the bottom edge, inset by
        // the horizontal padding.
        if (verticalSeparatorVisible) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LayoutConstants.journeyTabVerticalSeparatorPadding.dp)
                    .height(LayoutConstants.journeyTabVerticalSeparatorWidth.dp)
                    .background(composeThemedColor(Colors.separatorColor))
                    .align(Alignment.BottomStart)
            )
        }
        // This flag draws a thin full-height line along the start edge, inset by the vertical
        // padding.
        if (horizontalSeparatorVisible) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(vertical = LayoutConstants.journeyTabHorizontalSeparatorPadding.dp)
                    .width(LayoutConstants.journeyTabHorizontalSeparatorWidth.dp)
                    .background(composeThemedColor(Colors.separatorColor))
                    .align(Alignment.TopStart)
            )
        }
    }

}
