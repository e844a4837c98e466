/*
 * Supplies one fixed lock key record whose eKey joins eleven chunks with hyphens, along with
 * twenty-one pass keys.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.LockKeyData

internal object DummyKeys {

  val keyData = LockKeyData(
    documentID = "1",
    eKey = (0..10).joinToString("-") { "eKeyChunk_$it" },
    passKeys = (0..20).map { "passKey_$it" },
    sequence = 42,
    active = true,
  )
}
