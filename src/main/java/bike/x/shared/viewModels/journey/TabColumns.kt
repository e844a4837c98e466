/*
 * Uses three flexible columns plus a fixed fourth only for exactly four tabs, and three flexible
 * columns otherwise.
 */
package bike.x.shared.viewModels.journey

import bike.x.shared.models.TabColumn

internal suspend fun tabColumns(list: List<JourneyTabViewModel>): List<TabColumn> = if (list.size == 4) {
    listOf(
        TabColumn.FLEXIBLE,
        TabColumn.FLEXIBLE,
        TabColumn.FLEXIBLE,
        TabColumn.FIXED,
    )
} else {
    listOf(
        TabColumn.FLEXIBLE,
        TabColumn.FLEXIBLE,
        TabColumn.FLEXIBLE,
    )
}
