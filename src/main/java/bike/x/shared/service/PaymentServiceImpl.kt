/*
 * Turns the current payment info and the logged-in user into flows of the payment state and of a
 * per-user payment setup URL.
 */
package bike.x.shared.service

import bike.x.shared.models.AppConfig
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.User

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent

class PaymentServiceImpl : PaymentService, KoinComponent {

    // Dependencies are resolved lazily from Koin's root scope
    private val appConfig: AppConfig by lazy { getKoin().scopeRegistry.rootScope.get<AppConfig>() }
    private val paymentInfoService: PaymentInfoService by lazy { getKoin().scopeRegistry.rootScope.get<PaymentInfoService>() }
    private val userAuthService: UserAuthService by lazy { getKoin().scopeRegistry.rootScope.get<UserAuthService>() }

    /**
     * Because this and setupURL are set at construction, paymentInfoService and userAuthService
     * are resolved then, while appConfig waits until the first URL is built.
     */
    override val state: Flow<PaymentState?> = paymentInfoService.currentPaymentInfo.mapLatest {
        it?.state
    }

    /**
     * Each user emitted yields one URL, with the user's uid as its last path segment and the
     * configured client as a query parameter.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override val setupURL: Flow<String> = userAuthService.loggedInUser.mapLatest { user: User ->
        "${appConfig.paymentURL}/${user.uid}?client=${appConfig.client}"
    }
}
