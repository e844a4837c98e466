/*
 * Mirrors ButtonWidth's two choices as a separate type, so the compiler keeps the two from being
 * mixed.
 */
package bike.x.shared.models

/**
 * How a journey tab column is sized: sharing the free width, or at its minimum width.
 */
enum class TabColumn {
  FLEXIBLE,
  FIXED,
}
