/*
 * Base class for Robolectric app tests. Its rule has order 0, which makes it the outermost rule,
 * so its cleanup runs after subclass rules at order 1, such as the compose rule, have finished.
 */
package bike.x

import com.splendo.kaluga.bluetooth.FakeBluetoothDevices
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.firestore
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The app as Robolectric starts it (its Application starts Koin); what outlives one test is reset after it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0)
    val reset = object : ExternalResource() {
        override fun after() {
            // Stopping Koin lets the next test's Application start it again from scratch.
            stopKoin()
            Firebase.firestore.clear()
            FirebaseAuth.reset()
            FakeBluetoothDevices.reset()
        }
    }
}
