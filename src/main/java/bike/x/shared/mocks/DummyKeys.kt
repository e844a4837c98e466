package bike.x.shared.mocks

import bike.x.shared.models.data.LockKeyData

private object DummyKeys {

  val keyData = LockKeyData(
    uid = "1",
    eKeyEivData = (0..10).joinToString("-") { "eKeyChunk_$it" },
    passKeys = (0..20).map { "passKey_$it" },
    version = 42,
    valid = true,
  )
}
