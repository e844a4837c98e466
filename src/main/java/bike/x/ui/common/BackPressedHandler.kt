/*
 * Single-method interface for types that react to a back press.
 */
package bike.x.ui.common

interface BackPressedHandler {
    fun onBackPressed()
}
