/*
 * Three text weights ordered from lightest to boldest, so the ordinal order matches the weight
 * order.
 */
package bike.x.shared.resources

enum class FontWeight {
    LIGHT,
    REGULAR,
    BOLD,
}
