/*
 * Contract for models that carry their Firestore document id in a property that can be set after
 * creation.
 */
package bike.x.shared.interfaces

interface FirestoreIdentifiable {
  /**
   * The id of the stored document; null until the document exists in Firestore.
   */
  var documentID: String?
}
