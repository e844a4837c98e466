/*
 * Describes the shared activity flag and the lifecycle timestamps that stored documents expose,
 * all of them nullable.
 */
package bike.x.shared.interfaces

import com.google.firebase.Timestamp

interface FirestoreDocument {
  var active: Boolean?
  val creationTimestamp: Timestamp?
  val updatedTimestamp: Timestamp?
  val activationTimestamp: Timestamp?
  val deactivationTimestamp: Timestamp?
}
