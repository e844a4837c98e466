/*
 * Carries no data; a layout that reads the value does the actual sizing.
 */
package bike.x.shared.models

/**
 * How a journey tab button is sized: sharing the free width, or at its minimum width.
 */
enum class ButtonWidth {
  FLEXIBLE,
  FIXED,
}
