/*
 * Sets up Koin dependency injection: initKoin starts the global Koin context with a platform
 * module and the shared module, and initMocks then loads mock service singletons into that running
 * context. initMocks must come after initKoin, because loadKoinModules works on the global context
 * that startKoin creates. Mock bindings are loaded last, so for the same service type they
 * override the shared ones under Koin's default override setting.
 */
package bike.x.shared.di

import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BikesService
import bike.x.shared.service.BluetoothMonitoringService
import bike.x.shared.service.ChatService
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.KeysService
import bike.x.shared.service.LocationService
import bike.x.shared.service.LocksService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PoolsService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.UserAuthService

import org.koin.core.KoinApplication
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.module

/**
 * Built once when the file is loaded; SharedModuleInit gets the module DSL receiver and declares
 * the shared bindings on it.
 */
private val sharedModule = module { SharedModuleInit(this) }

/**
 * Each call builds a new module that captures the flags. Every single is created lazily on first
 * lookup and passes its scope and injection parameters on.
 */
private fun mocksModule(isLoggedIn: Boolean, useMockLocation: Boolean, isLocationGranted: Boolean, isBluetoothGranted: Boolean): Module =
    module {
        single<AxaLockService> { MocksAxaLockServiceDefinition(this, it) }
        single<BikesService> { MocksBikesServiceDefinition(this, it) }
        single<BluetoothMonitoringService> { MocksBluetoothMonitoringServiceDefinition(isBluetoothGranted)(this, it) }
        single<ChatService> { MocksChatServiceDefinition(this, it) }
        single<GeoParkingSpotService> { MocksGeoParkingSpotServiceDefinition(this, it) }
        single<JourneysService> { MocksJourneysServiceDefinition(this, it) }
        single<KeysService> { MocksKeysServiceDefinition(this, it) }
        // When useMockLocation is false, no LocationService is registered here and the
        // sharedModule binding stays.
        if(useMockLocation) {
            single<LocationService> { MocksLocationServiceDefinition(this, it) }
        }
        single<LocksService> { MocksLocksServiceDefinition(this, it) }
        single<ParkingSpotsService> { MocksParkingSpotsServiceDefinition(this, it) }
        single<PaymentConfigurationsService> { MocksPaymentConfigurationsServiceDefinition(this, it) }
        // isBluetoothGranted goes to both this and the Bluetooth monitoring mock, so the two
        // report the same permission state.
        single<PermissionsService> { MocksPermissionsServiceDefinition(isLocationGranted, isBluetoothGranted)(this, it) }
        single<PoolsService> { MocksPoolsServiceDefinition(this, it) }
        single<ReservationsService> { MocksReservationsServiceDefinition(this, it) }
        single<SubscriptionPlansService> { MocksSubscriptionPlansServiceDefinition(this, it) }
        single<SubscriptionsService> { MocksSubscriptionsServiceDefinition(this, it) }
        single<UserAuthService> { MocksUserAuthServiceDefinition(isLoggedIn)(this, it) }
    }

/**
 * appDeclaration runs before platformDeclaration, so platform settings on the same KoinApplication
 * are applied last. startKoin fails if Koin is already started.
 */
fun initKoin(platformDeclaration: KoinAppDeclaration = {}): KoinApplication =
    startKoin {
        appDeclaration.invoke(this)
        platformDeclaration.invoke(this)
        // PlatformModuleFactory's module is loaded before sharedModule.
        modules(
            PlatformModuleFactory.createModule(),
            sharedModule,
        )
    }

/**
 * By default, mock location is used and both permissions are granted. Each call loads a further
 * module on top of those already loaded.
 */
fun initMocks(isLoggedIn: Boolean, useMockLocation: Boolean = true, isLocationGranted: Boolean = true, isBluetoothGranted: Boolean = true) {
    loadKoinModules(mocksModule(isLoggedIn, useMockLocation, isLocationGranted, isBluetoothGranted))
}
