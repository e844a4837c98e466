/*
 * Runs SelectAccountViewModel and SignInViewModel directly, with no UI, in a companion variant
 * that is loaded into Koin when the test instance is made. Test data is written to Firestore
 * through put. Outcomes are read from two navigators: the home navigator from the global Koin, for
 * the redirect and the parking spot, and this test's own SelectAccountRoutingNavigator, for the
 * step to sign-in.
 */
package bike.x.accounts

import androidx.activity.ComponentActivity
import bike.x.AppTest
import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.LocationData
import bike.x.shared.models.data.ParkingSpotData
import bike.x.shared.models.data.PoolData
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.SubscriptionPlanData
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.authentication.SelectAccountViewModel
import bike.x.shared.viewModels.authentication.SignInViewModel
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.geoPointWith
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric

/** The account screens' view models in a companion (not stand-alone) variant, where sign-up and the next screen belong to the parent. */
class CompanionTest : AppTest() {
    /**
     * A bare activity that serves only as the host the alert, HUD and keyboard builders need.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val navigator = SelectAccountRoutingNavigator()
    /**
     * Builds the document references stored in the pool, plan and subscription fields below.
     */
    private val ref = { path: String -> Firebase.firestore.document(path) }

    /**
     * Replaces the AppVariant binding in the running Koin, so the view models built below see the
     * companion variant.
     */
    init { loadKoinModules(module { single { AppVariant.get("bike.x.arriva") } }) }

    @Test
    fun unknownAddressGoesToSignUpRedirectAndSignInOpensTheUsersFirstParkingSpot() {
        // The uid of a signed-out, verified account that already has its user record.
        val uid = account("gus@example.com")
        put("pools/pool", PoolData(null, "Centre"))
        // The spot belongs to the pool the plan lists, and the user's subscription points at that
        // plan. This chain links the user to the spot.
        put("parkingSpots/spot", ParkingSpotData(null, "Station", "Main St 1", description = "", location = LocationData(50, geoPoint = geoPointWith(52.0, 4.3)),
            merchant = "arriva", pool = ref("pools/pool"), active = true))
        put("subscriptionPlans/plan", SubscriptionPlanData(null, merchant = "arriva", name = "Day", pools = listOf(ref("pools/pool")),
            reservationLifetime = 15, type = "arriva", valid = true))
        put("users/$uid/subscriptions/sub", SubscriptionData(client = "bike.x.sightseeing", subscriptionPlan = ref("subscriptionPlans/plan"), active = true))
        val b = Builders(activity)
        val selectAccount = SelectAccountViewModel(b.alert, b.hud, b.keyboard, b.focus, navigator)

        selectAccount.email.post("new@example.com")
        // An unknown address is not signed up here. Instead, the home navigator is sent to a
        // sign-up redirect.
        selectAccount.onNextPressed()
        until { home == RoutingState.Redirect(RoutingState.Redirect.RedirectState.SignUpAttempt) }
        selectAccount.email.post("gus@example.com")
        selectAccount.onNextPressed()
        // A known address moves this test's own navigator to LogIn.
        until { navigator.routingState.value == SelectAccountRoutingNavigator.RoutingState.LogIn }

        val signIn = SignInViewModel("gus@example.com", b.alert, b.hud, b.keyboard, b.focus, navigator)
        signIn.password.post(PASSWORD)
        signIn.onSignInPressed()
        // Signing in ends on the parking spot reached through the user's subscription, named by
        // its document id.
        until { home == RoutingState.ParkingSpot("spot") }
    }
}
