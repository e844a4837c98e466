/*
 * Only None exists, so every value of this type means the map does not follow the user.
 */
package bike.x.shared.models.map

/**
 * How the map follows the user's location.
 */
enum class MapTrackingMode {
    None,
}
