/*
 * Wraps LockKeyData and derives, once at construction, what a lock needs from it: the sequence,
 * the eKey chunks and the pass keys.
 */
package bike.x.shared.models.data

/**
 * One key of a lock: an eKey, written to the lock in chunks, and the pass keys that open it.
 */
class LockKey(val data: LockKeyData) {

    val sequence: Int = data.sequence

    /**
     * The eKey holds its chunks separated by "-", in the order they are written.
     */
    val eKeyChunkList: List<String> = data.eKey.split("-")
    val passKeyList: List<String> = data.passKeys

    /**
     * Example output: "LockKey@1b2c (id: k1 sequence: 3)".
     */
    override fun toString() = super.toString() + " (id: ${data.documentID} sequence: $sequence)"
}
