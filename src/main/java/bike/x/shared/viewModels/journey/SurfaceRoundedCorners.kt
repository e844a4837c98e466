/*
 * Picks the rounded corners for one tab surface: bottom corners are always added, and top corners
 * are removed at tab positions that depend on list length.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.RectCorner

internal suspend fun surfaceRoundedCorners(list: List<JourneyTabViewModel>, index: Int): List<RectCorner> = mutableListOf<RectCorner>().apply {
    // For example, with four tabs index 0 gets TOP_RIGHT, BOTTOM_LEFT and BOTTOM_RIGHT.
    val isShortList = list.size <= 4
    val topLeft = if (isShortList) {
        index != 0
    } else {
        index != 3
    }
    val topRight = if (isShortList) {
        index != 3
    } else {
        index != 5
    }
    if (topLeft) {
        add(RectCorner.TOP_LEFT)
    }
    if (topRight) {
        add(RectCorner.TOP_RIGHT)
    }
    add(RectCorner.BOTTOM_LEFT)
    add(RectCorner.BOTTOM_RIGHT)
}
