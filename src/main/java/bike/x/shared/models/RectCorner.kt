/*
 * ALL_CORNERS is a constant of its own, not a combination of the other four values.
 */
package bike.x.shared.models

/**
 * Corners of a rectangle to round; ALL_CORNERS stands for the four together.
 */
enum class RectCorner {
  TOP_LEFT,
  TOP_RIGHT,
  BOTTOM_LEFT,
  BOTTOM_RIGHT,
  ALL_CORNERS,
}
