/*
 * Starts MainActivity under Robolectric with native graphics, lets the main looper run for a
 * while, then draws the decor view into a PNG and prints every text Compose reports on screen. The
 * texts are found by walking the view tree for Compose roots and reading each root's unmerged
 * semantics nodes.
 */
package bike.x

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import bike.x.ui.main.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The app's start (`tools/start.sh`): MainActivity under Robolectric, a PNG of its screen, its texts. Not a test. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @OptIn(ExperimentalAnimationApi::class)
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Twenty rounds of idling, each followed by a 100 ms sleep, give about two seconds for
        // coroutines and delayed messages to run before the screen is captured.
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        val root = activity.window.decorView
        // Sized from the decor view after setup, so the bitmap matches the laid-out window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The start.png system property overrides the output path. The default is relative to the
        // working directory.
        val png = File(System.getProperty("start.png", "target/app-start.png"))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${png.absolutePath}\nTexts on screen:")
        // Unmerged nodes are read so each text node is listed on its own, and a node that carries
        // several texts prints each one on a separate line.
        composeRoots(root).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .forEach { println("  $it") }
    }

    /**
     * Depth-first search. A Compose root is returned without looking at its children, and views
     * that are neither roots nor groups add nothing.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }
}
