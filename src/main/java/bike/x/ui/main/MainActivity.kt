/*
 * Hosts the home screen and routes incoming links into the home view model. Links come either from
 * Firebase Dynamic Links or straight from the intent's data URI, chosen by the app variant's flag.
 * Both paths end in handleLinks, which passes payment results or auth links to the view model. The
 * Compose layout shows one of four screens, driven by the view model's visibility state flows. The
 * flag must be assigned in onCreate before any link handling reads it.
 */
package bike.x.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi

import bike.x.shared.models.AppVariant
import bike.x.shared.navigation.SelectAccountRoutingNavigator
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.ui.authentication.AuthenticationLayout
import bike.x.ui.common.KalugaViewModelComposeActivity
import bike.x.ui.profile.ProfileLayout
import bike.x.ui.redirect.RedirectLayout
import bike.x.util.LocalAlertBuilder
import bike.x.util.LocalAppVariant
import bike.x.util.LocalHudBuilder
import bike.x.util.LocalKeyboardBuilder

import com.google.android.material.composethemeadapter.MdcTheme
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.splendo.kaluga.alerts.alertPresenterBuilder
import com.splendo.kaluga.hud.AndroidHUD
import com.splendo.kaluga.keyboard.keyboardManagerBuilder
import com.splendo.kaluga.logging.info

import java.net.URL

import kotlin.properties.Delegates

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent

@ExperimentalAnimationApi
class MainActivity : KalugaViewModelComposeActivity<HomeViewModel>(), KoinComponent {

    override val viewModel: HomeViewModel by viewModel()

    /**
     * Backed by Delegates.notNull, so reading it before onCreate assigns it throws
     * IllegalStateException.
     */
    private var isUsingDynamicLink by Delegates.notNull<Boolean>()

    // Resolved from Koin's root scope on first access
    private val appVariant: AppVariant by lazy { getKoin().scopeRegistry.rootScope.get<AppVariant>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before handleAppLinks and onNewIntent, which both read the flag.
        isUsingDynamicLink = viewModel.appVariant.usesDynamicLinks
        registerDynamicLinksListener()
        handleAppLinks(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The dynamic link listener reads the activity's intent, so the new one replaces it.
        setIntent(intent)
        if (isUsingDynamicLink) registerDynamicLinksListener()
        handleAppLinks(intent)
    }

    @Composable
    @ExperimentalFoundationApi
    @ExperimentalComposeUiApi
    override fun Layout(viewModel: HomeViewModel) {
        // MdcTheme maps the Material Components XML theme onto Compose, and the providers hand
        // activity-bound HUD, alert, keyboard and variant objects down the composition tree.
        MdcTheme {
            CompositionLocalProvider(
                LocalHudBuilder provides AndroidHUD.hudBuilder(this),
                LocalAlertBuilder provides alertPresenterBuilder(this),
                LocalKeyboardBuilder provides keyboardManagerBuilder(this),
                LocalAppVariant provides appVariant
            ) {
                MainActivityLayoutImpl(viewModel)
            }
        }
    }

    /**
     * The intent's raw data URI is used only when dynamic links are off, and a null intent or
     * missing data does nothing.
     */
    private fun handleAppLinks(intent: Intent?) {
        if (!isUsingDynamicLink) {
            intent?.data?.let { handleLinks(it) }
        }
    }

    /**
     * This only inspects the activity's current intent, so it runs from onCreate and again for
     * each new intent. The listeners are bound to this activity's lifecycle.
     */
    private fun registerDynamicLinksListener() {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                pendingDynamicLinkData?.link?.let { handleLinks(it) }
            }
            // Failures are ignored
            .addOnFailureListener(this) { }
    }

    /**
     * Rebuilds the address from scheme, host and path alone, then re-attaches the still-encoded
     * query for payment links. For example, path /pay with query paymentInfoSuccess=1&id=5 yields
     * .../pay?paymentInfoSuccess=1&id=5.
     */
    private fun handleLinks(uri: Uri) {
        val url = URL(uri.scheme, uri.host, uri.path)
        info(tag = "handleDeepLinks") { "url is $url" }
        info(tag = "handleDeepLinks") { "w/encodedquery is $url?${uri.encodedQuery}" }
        // Only the parameter's presence is tested, so even an empty value counts, and a payment
        // parameter wins over a link parameter when both appear.
        if (uri.getQueryParameter("paymentInfoSuccess") != null) {
            val paymentInfoUrl = "$url?${uri.encodedQuery}"
            viewModel.handlePaymentLinksResponse(paymentInfoUrl)
        } else if (uri.getQueryParameter("link") != null) {
            viewModel.handleAuthLink(uri.getQueryParameter("link") ?: return)
        }
    }

    @Composable
    @ExperimentalFoundationApi
    @ExperimentalComposeUiApi
    private fun MainActivityLayoutImpl(
        model: HomeViewModel,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Each collectAsState subscription triggers recomposition when its flow emits.
            val profileState = model.isProfileVisible.stateFlow.collectAsState()
            val selectAccountState = model.isSelectAccountVisible.stateFlow.collectAsState()
            val redirectViewState = model.isRedirectViewVisible.stateFlow.collectAsState()
            // Branch order sets precedence: redirect first, then profile, then account selection,
            // with home shown only when all three flags are false.
            when {
                redirectViewState.value -> RedirectLayout(model.navigator)
                profileState.value -> ProfileLayout()
                // A new navigator is created on each recomposition of this branch.
                selectAccountState.value -> AuthenticationLayout(SelectAccountRoutingNavigator())
                else -> HomeLayout(model)
            }
        }
    }
}
