/*
 * Horizontal text alignments, expressed as START and END rather than left and right.
 */
package bike.x.shared.resources

enum class TextAlign {
    START,
    END,
    CENTER,
}
