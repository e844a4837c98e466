/*
 * Builds a lock record for any id, reusing that id as the device id, with a fixed MAC address and
 * a fixed type.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockData

object DummyLocks {

  fun makeLock(uid: String) = Lock(
    LockData(
      documentID = uid,
      macAddress = "ff:ff:ff:ff:ff:ff",
      type = "AXA 2",
      deviceId = uid,
    )
  )
}
