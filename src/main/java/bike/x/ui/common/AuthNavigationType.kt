/*
 * Declares a plain enum with exactly two navigation kinds, Close and Back.
 */
package bike.x.ui.common

enum class AuthNavigationType {
    Close, Back
}
