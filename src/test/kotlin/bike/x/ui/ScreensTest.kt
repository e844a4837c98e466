/*
 * Composes one screen from each UI folder in turn inside MainActivity, with mock services set up
 * in Koin by initMocks(isLoggedIn = true). After each one it waits for a text, content description
 * or marker count that shows only once the screen's data and resources have loaded. show()
 * replaces the activity's content with the same theme and composition locals that MainActivity
 * gives its screens. Failures are collected per folder instead of stopping at the first, so one
 * run reports every broken screen. Both lock animations are also loaded synchronously from raw
 * resources.
 */
package bike.x.ui

import androidx.activity.compose.setContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import bike.x.AppTest
import bike.x.R
import bike.x.shared.di.initMocks
import bike.x.shared.models.AppVariant
import bike.x.shared.models.journey.ActiveJourney
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Redirect
import bike.x.shared.navigation.JourneyRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.damageReport.ReportDamageViewModel
import bike.x.shared.viewModels.home.ActivityBannerViewModel
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotViewModel
import bike.x.shared.viewModels.toolbar.ToolbarViewModel
import bike.x.ui.authentication.AuthenticationLayout
import bike.x.ui.common.architecture.viewModel.ViewModelComposable
import bike.x.ui.damageReport.DamageReportLayout
import bike.x.ui.main.HomeLayout
import bike.x.ui.main.MainActivity
import bike.x.ui.main.activityBanner.ActivityBannerLayout
import bike.x.ui.main.journey.ActiveJourneyLayout
import bike.x.ui.main.journey.LockingInstructionsLayout
import bike.x.ui.main.parkingSpot.ParkingSpotLayout
import bike.x.ui.main.parkingSpot.selectBike.SelectBikeLayout
import bike.x.ui.map.MapLayout
import bike.x.ui.payment.SetupPaymentLayout
import bike.x.ui.permission.PermissionsLayout
import bike.x.ui.profile.ProfileLayout
import bike.x.ui.profile.account.AccountLayout
import bike.x.ui.profile.notification.NotificationLayout
import bike.x.ui.profile.payment.PaymentLayout
import bike.x.ui.redirect.RedirectLayout
import bike.x.ui.toolbar.ToolbarLayout
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalAppCompatActivity
import bike.x.util.LocalAppVariant
import bike.x.util.LocalHudBuilder
import bike.x.util.LocalKeyboardBuilder
import com.airbnb.lottie.LottieCompositionFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.material.composethemeadapter.MdcTheme
import com.splendo.kaluga.alerts.alertPresenterBuilder
import com.splendo.kaluga.hud.AndroidHUD
import com.splendo.kaluga.keyboard.keyboardManagerBuilder
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLooper

/** One screen of each x/ui folder, composed as MainActivity hosts its screens (theme, builders, variant), on the app's mock services. */
@OptIn(ExperimentalAnimationApi::class, ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
class ScreensTest : AppTest() {
    /**
     * Runs during construction, before the rule launches MainActivity, so the activity starts on
     * the mock services.
     */
    init { initMocks(isLoggedIn = true) }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val home get() = GlobalContext.get().get<HomeRoutingNavigator>()
    private val journey = ActiveJourney("1", "1001", null) // the mocks' first ride, from spot "foo"

    /**
     * Returns a check rather than a result, so each screen's condition is evaluated again on every
     * poll.
     */
    private fun text(text: String) = { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun markers(): Int {
        var map: GoogleMap? = null
        // findViewById gives null when the current content has no map view; the idle below lets a
        // posted map callback run.
        compose.activity.findViewById<MapView>(R.id.map_fragment)?.getMapAsync { map = it }
        ShadowLooper.idleMainLooper()
        // No map, or no callback yet, counts as zero markers, so the wait keeps polling.
        return map?.markers?.size ?: 0
    }

    /** Folder, screen, what shows once it is composed. */
    private val screens: List<Triple<String, @Composable () -> Unit, () -> Boolean>> = listOf(
        Triple("authentication", { AuthenticationLayout(SelectAccountRoutingNavigator()) }, text("Welcome")),
        Triple("profile", { ProfileLayout() }, text("Manage your account and settings.")),
        Triple("profile/account", { AccountLayout(ProfileRoutingNavigator()) }, text("mock@mock.example")),
        Triple("profile/payment", { PaymentLayout(ProfileRoutingNavigator()) }, text("Payments are handled by our payment provider.")),
        Triple("profile/notification", { NotificationLayout(ProfileRoutingNavigator()) }, text("Parking spot nearby")),
        Triple("permission", { PermissionsLayout(home) }, text("Permissions")),
        Triple("map", { ViewModelComposable(MapViewModel(home)) { MapLayout(it) } }, { markers() == 3 }),
        Triple("toolbar", { ToolbarLayout(ToolbarViewModel({}, home)) }, { compose.onAllNodesWithContentDescription("profile").fetchSemanticsNodes().size == 2 }),
        Triple("main", { HomeLayout(compose.activity.viewModel) }, text("2 active rides")),
        Triple("main/activityBanner", { ActivityBannerLayout(ActivityBannerViewModel(MapViewModel(home), home)) }, text("1 active reservation")),
        Triple("main/parkingSpot", { ViewModelComposable(ParkingSpotViewModel("bar")) { ParkingSpotLayout(it) } }, text("Spot 2 With 1 beacon")),
        Triple("main/parkingSpot/selectBike", { SelectBikeLayout("bar", ParkingSpotRoutingNavigator()) }, text("Connect to the bike")),
        Triple("main/journey", { ActiveJourneyLayout() }, text("Resume ride")),
        Triple("animation", { LockingInstructionsLayout(journey, JourneyRoutingNavigator()) }, text("Lock bike 1001")),
        Triple("damageReport", { ViewModelComposable(ReportDamageViewModel(journey, "foo", null, DamageReportRoutingNavigator())) { Box { DamageReportLayout(it) } } },
            text("No, all is fine")),
        Triple("redirect", { RedirectLayout(home.apply { navigate(Redirect(Redirect.RedirectState.DeeplinkExpired)) }) }, text("Link expired")),
        Triple("payment", { SetupPaymentLayout(ParkingSpotRoutingNavigator()) }, text("Pay as you go: you only pay for the time you ride.")),
    )

    /** [screen] as MainActivity's Layout hosts one. */
    private fun show(screen: @Composable () -> Unit) = compose.activity.run {
        // setContent has to run on the UI thread, so the call is handed to it from the test
        // thread.
        runOnUiThread {
            setContent {
                // The activity itself is the CompositionLocal value, and the builders below are
                // also created from it.
                CompositionLocalProvider(LocalAppCompatActivity provides this) {
                    MdcTheme {
                        // Each builder is made for this activity, and the app variant comes from
                        // Koin.
                        CompositionLocalProvider(
                            LocalHudBuilder provides AndroidHUD.hudBuilder(this), LocalAlertBuilder provides alertPresenterBuilder(this),
                            LocalKeyboardBuilder provides keyboardManagerBuilder(this), LocalAppVariant provides GlobalContext.get().get<AppVariant>(),
                            content = screen,
                        )
                    }
                }
            }
        }
    }

    @Test
    fun oneScreenOfEachFolderComposesWithItsResources() {
        // Each screen gets up to 10 s, and waitForIdle inside the poll lets recomposition settle
        // before each check. A failure or timeout becomes a "folder: exception" entry.
        val failed = screens.mapNotNull { (folder, screen, shows) ->
            runCatching { show(screen); compose.waitUntil(10_000) { compose.waitForIdle(); shows() } }.exceptionOrNull()?.let { "$folder: $it" }
        }
        // A lock animation counts as failing when the LottieResult that fromRawResSync returns has
        // a null value.
        val animations = listOf(R.raw.lock_animation, R.raw.lock_chain_animation)
            .filter { LottieCompositionFactory.fromRawResSync(compose.activity, it).value == null }
        // Comparing against an empty list puts every failing folder into the assertion message.
        assertEquals(emptyList<String>(), failed)
        assertEquals("lock animations that don't load", emptyList<Int>(), animations)
    }
}
