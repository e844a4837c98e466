/*
 * Has a single value; queryDocumentByState maps ACTIVE to a filter on the active field.
 */
package bike.x.shared.models

/**
 * Which documents a query keeps, by their "active" field.
 */
enum class DocumentState {
  ACTIVE,
}
