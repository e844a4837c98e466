package bike.x.shared.service

/**
 * Creates a new [FirestoreBatch] and runs [block] on it, returning the block's result.
 */
suspend fun <T> runBatch(block: suspend FirestoreBatch.() -> T): T =
    FirestoreBatch().let { batch ->
        batch.block()
    }
