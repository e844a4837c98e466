// In-memory stand-in for Firestore (the Google SDK is not served here): the FieldValue markers a
// write can hold. The store replaces them when a batch commits.
package com.google.firebase.firestore

abstract class FieldValue internal constructor() {
    internal object ServerTimestamp : FieldValue() { override fun toString() = "FieldValue.serverTimestamp()" }
    internal object Delete : FieldValue() { override fun toString() = "FieldValue.delete()" }

    companion object {
        /** Filled with the commit time of the batch that writes it. */
        @JvmStatic fun serverTimestamp(): FieldValue = ServerTimestamp
        /** Removes the field it is written to. */
        @JvmStatic internal fun delete(): FieldValue = Delete
    }
}
