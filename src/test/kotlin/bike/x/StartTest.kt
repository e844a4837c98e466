/*
 * Checks the cold start with nobody signed in. The compose rule launches MainActivity inside
 * AppTest's reset rule. One test reads the first screen's texts, and the other resolves services
 * from the global Koin context the app started.
 */
package bike.x

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import bike.x.shared.di.initMocks
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UserAuthServiceImpl
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext

@OptIn(ExperimentalAnimationApi::class)
class StartTest : AppTest() {
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnSelectAccountWhenNobodyIsSignedIn() {
        // A signed-out start shows the account-selection screen, recognised by its welcome text
        // and next button.
        compose.onNodeWithText("Welcome").assertIsDisplayed()
        compose.onNodeWithText("Next").assertIsDisplayed()
    }

    @Test
    fun koinResolvesTheHomeViewModelAndItsServicesPlainlyAndAfterInitMocks() {
        // GlobalContext holds the Koin instance the Application started, so these lookups use the
        // app's own bindings.
        val koin = GlobalContext.get()
        assertTrue(koin.get<UserAuthService>() is UserAuthServiceImpl)
        assertFalse(koin.get<UserAuthService>().isLoggedIn)
        // Resolving is the whole check here, since a missing or failing binding throws.
        koin.get<JourneysService>()
        koin.get<ParkingSpotsService>()
        // After this call the same lookup must report a signed-in user.
        initMocks(isLoggedIn = true)
        assertTrue(koin.get<UserAuthService>().isLoggedIn)
        // The launched activity's view model must be the home view model.
        assertEquals(HomeViewModel::class, compose.activity.viewModel::class)
    }
}
