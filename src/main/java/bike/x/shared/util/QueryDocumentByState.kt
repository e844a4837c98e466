/*
 * Applies a DocumentState filter to a Firestore query, both as an extension and as a plain
 * function.
 */
package bike.x.shared.util

import bike.x.shared.models.DocumentState
import bike.x.shared.service.FirestoreService
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.where

fun Query.queryDocumentByState(documentState: DocumentState): Query = when (documentState) {
    DocumentState.ACTIVE -> where(FirestoreService.Field.ACTIVE.value, true)
}

/**
 * Both functions would compile to the same static JVM signature, so JvmName gives this one a
 * different name.
 */
@JvmName("queryOfDocumentState")
fun queryDocumentByState(query: Query, documentState: DocumentState): Query = query.queryDocumentByState(documentState)
