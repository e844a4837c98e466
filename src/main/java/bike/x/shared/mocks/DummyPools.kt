/*
 * Holds one fixed Pool with document id "1" for the mocks to use.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.Pool
import bike.x.shared.models.data.PoolData

internal object DummyPools {

  val pool = Pool(
    PoolData(
      documentID = "1",
      name = "Mock pool",
    )
  )
}
